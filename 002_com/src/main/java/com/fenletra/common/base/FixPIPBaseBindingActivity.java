/*
 * On Android 12 (API 31) and later, starts and binds FixPIPService after each activity is created,
 * using the activity itself as the service connection. onCreate queues this work through a
 * throwaway LiveData, so it runs only when the lifecycle first becomes active.
 */
package com.fenletra.common.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.lifecycle.MutableLiveData;

import com.fenletra.common.service.FixPIPService;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import androidx.viewbinding.ViewBinding;

/**
 * 适配 12 及以上的版本, 带 binding 的 activity
 * */
public abstract class FixPIPBaseBindingActivity<B extends ViewBinding> extends BaseBindingActivity<B> implements ServiceConnection {

    /**
     * LiveData delivers to a lifecycle-bound observer only while its owner is at least started, so
     * the fix waits for onStart; removing the observers first makes it run only once.
     */
    private final void postService() {
        MutableLiveData<Integer> liveData = new MutableLiveData<>();
        // 首次回调后移除观察, 再执行修复
        Function1<Integer, Unit> observer = integer -> {
            liveData.removeObservers(FixPIPBaseBindingActivity.this);
            FixPIPBaseBindingActivity.this.fixPIPBackToHome();
            return Unit.INSTANCE;
        };
        liveData.observe(this, value -> observer.invoke(value));
        liveData.setValue(0);
    }

    /** LiveDataDispatcher id 1 hands each value to its observer here. */
    public static void invokeObserver(Function1 observer, Object value) {
        observer.invoke(value);
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    public void onServiceDisconnected(ComponentName name) {
    }

    final void fixPIPBackToHome() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Intent intent = new Intent(this, FixPIPService.class);
            this.startService(intent);
            // BIND_AUTO_CREATE creates the service if it is not already running.
            this.bindService(intent, this, Context.BIND_AUTO_CREATE);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.postService();
    }
}
