/*
 * Packs several deferred actions into one Runnable whose single action is fixed by taskType at
 * construction. Type 0 runs AppUpdate's deferred step. The remaining cases pair up across the tv
 * and app packages' home and player screens: applying an update by TV, launching a background
 * coroutine in the global scope, and refreshing the online time through PPManager.
 */
package com.fenletra.common.utils;

import android.os.MessageQueue;

import com.fenletra.common.manager.PPManager;
import com.fenletra.tv.ui.home.HomeActivity;
import com.fenletra.tv.ui.player.PlayerActivity;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

import app.home.helpers.GlobalInitCoroutine;

public final class DeferredInitTask implements Runnable, MessageQueue.IdleHandler {

    public final int taskType;

    public DeferredInitTask(int taskType) {
        this.taskType = taskType;
    }

    // Tasks.addIdleHandler runs it once, when the main looper first goes idle
    @Override
    public final boolean queueIdle() {
        run();
        return false;
    }

    @Override
    public final void run() {
        // Any taskType outside 0 to 7 falls to the default branch, which behaves like case 3 and
        // updates the online time.
        switch(this.taskType) {
            case 0: {
                AppUpdate.runDeferred();
                return;
            }
            case 1: {
                int forceType = HomeActivity.FORCE_TYPE;
                AppUpdate.INSTANCE.applyByTv(forceType);
                return;
            }
            case 2: {
                int forceType = HomeActivity.FORCE_TYPE;
                // The coroutine is launched in the global scope on the background dispatcher, so
                // it is not bound to the home activity that posted the task.
                BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT, new GlobalInitCoroutine(2, null));
                return;
            }
            case 3: {
                PPManager.Companion.getInstance().updateOnlineTime();
                return;
            }
            case 4: {
                // datatransport's no-op lambda, merged in here; the read of its receiver class stands in
                // app.splash.LibraryLambdas
                return;
            }
            case 5: {
                int forceType = com.fenletra.app.ui.home.HomeActivity.FORCE_TYPE;
                AppUpdate.INSTANCE.applyByTv(forceType);
                return;
            }
            case 6: {
                int forceType = com.fenletra.app.ui.home.HomeActivity.FORCE_TYPE;
                BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT, new GlobalInitCoroutine(2, null));
                return;
            }
            default: {
                PPManager.Companion.getInstance().updateOnlineTime();
            }
        }
    }
}
