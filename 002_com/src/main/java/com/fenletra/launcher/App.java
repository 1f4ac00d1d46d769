/*
 * Application class that first wraps the base context with the locale chosen by LanguageManager.
 * In onCreate it publishes itself as the static instance, then sets up the app environment,
 * WebView path, device manager and fallback DNS in every process. The remaining steps run only in
 * the process whose name equals the package name: background work, device-id storage and the crash
 * handler. The order matters, because instance must be set before anything reads it, and the
 * default exception handler is replaced last so it wraps whatever handler was installed before.
 */
package com.fenletra.launcher;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.fenletra.common.AppEnv;
import com.fenletra.common.http.dns.FallbackDns;
import com.fenletra.common.manager.CrashManager;
import com.fenletra.common.manager.DeviceManager;
import com.fenletra.common.manager.LanguageManager;
import com.fenletra.common.manager.ResManager;
import com.fenletra.common.manager.WebViewManager;
import com.fenletra.common.model.entity.AppEnvParams;
import com.fenletra.common.utils.Collections;
import com.fenletra.common.utils.DeviceUtils;
import com.fenletra.common.utils.LogUtils;
import com.fenletra.common.utils.Strings;
import com.fenletra.common.utils.web.WebUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import icy.app.base.BaseApplication;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

public final class App extends BaseApplication
{
    /**
     * Stays null until onCreate assigns it, so any read made before that point reaches the null
     * branches that throw.
     */
    public static App instance;

    public App()
    {
        super(0);
    }

    @Override
    public final void attachBaseContext(Context base)
    {
        Intrinsics.checkNotNullParameter(base, "base");
        // The context is wrapped before the base class stores it, so every resource lookup
        // afterwards resolves with the chosen locale.
        super.attachBaseContext(LanguageManager.INSTANCE.updateBaseContextLocale(base));
    }

    @Override
    public final void onCreate()
    {
        super.onCreate();
        instance = this;
        ResManager.Companion.get().initContext(this);
        AppEnv env = AppEnv.INSTANCE;
        App app = instance;
        // A null instance calls Intrinsics.throwUninitializedPropertyAccessException with the field name and then throws a NullPointerException
        // through throw null.
        if (app == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mApp");
            throw null;
        }
        // Fixed environment parameters include the endpoints, encoded strings, the package name,
        // version name "3.0.320" with code 320, and the TV-device flag read from DeviceUtils.
        env.setup(app, new AppEnvParams("sndapp", false, true, "snd", "APP_KVS/params_production", true,
                "https://apis-data10.api-host.example", "https://apis-live.live-host.example",
                "https://logos1.api-host.example", "dUU1R2szRnZwTjVqUlF4RHVqdUQzdnVX", "dGhaOURIa0RXeGo1SmNwOQ==",
                "W3siZW5hYmxlIjp0cnVlLCJobHNJbmplY3RUeXBlIjozLCJibGFja0NvdW50cnlDb2RlcyI6W10sInNpbXBsZVVybEluamVjdCI6eyJqdWRnZVBhdHRlcm4iOiJodHRwLio/L3YzYi8uKj9uVUUwcFVaNllsOWZuS015TDJFaFlhVzFvS0FqbzNXMFl6QWlvRC4qPy8uKlxcLnRzLioiLCJpc1JhbmRvbVVBIjp0cnVlLCJleHRyYUhlYWRlcnMiOnsiYWNjZXB0IjoiKi8qIiwiYWNjZXB0LWxhbmd1YWdlIjoiZW47cT0wLjgsamE7cT0wLjcsemgtVFc7cT0wLjYsY2E7cT0wLjUsY3k7cT0wLjQiLCJjYWNoZS1jb250cm9sIjoibm8tY2FjaGUiLCJhY2NlcHQtZW5jb2RpbmciOiJpZGVudGl0eSIsIlgtUGxheWJhY2stU2Vzc2lvbi1JZCI6IjgzQURENTE0LUUwMEMtNDM3Ri1CMEY0LTIzMzUwRERENjFCOSIsInJlZmVyZXIiOiJodHRwczovL3hpYW9saW4ubGl2ZS8iLCJvcmlnaW4iOiJodHRwczovL3hpYW9saW4ubGl2ZSJ9fX1d",
                false, "https://wv19.web-host.example", "/app-embbed/match/football-3708470/overview.html",
                "com.fenletra.app", "3.0.320", Integer.valueOf(320), true, true, DeviceUtils.INSTANCE.isTVDeviceType()));
        WebUtils.Companion.setWebViewPath(this);
        DeviceManager.init(this);
        FallbackDns.Companion.init(this);
        // The current pid is matched against the running-process list to decide whether this is
        // the main process.
        int pid = Process.myPid();

        // The remaining setup only runs in the main process.
        boolean isMainProcess;
        ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		block4: {
            if (manager != null) {
                List runningAppProcesses = manager.getRunningAppProcesses();
                if (!Collections.isEmpty(runningAppProcesses)) {
                    Iterator iterator = runningAppProcesses.iterator();
                    while (iterator.hasNext()) {
                        ActivityManager.RunningAppProcessInfo processInfo = (ActivityManager.RunningAppProcessInfo)iterator.next();
                        if (processInfo.pid != pid) continue;
                        // A process counts as main only when its name equals the package name
                        // exactly, so other processes of the app compare unequal.
                        isMainProcess = Strings.isEquals(processInfo.processName, this.getPackageName());
                        LogUtils.INSTANCE.d(("MainProcess isMainProcess:" + isMainProcess));
                        break block4;
                    }
                } else {
                    LogUtils.INSTANCE.d("MainProcess runningAppProcesses is null");
                }
            }
            // Reached when the manager is null, the list is empty, or no entry has this pid,
            // because the labelled break skips this line only on a match.
            isMainProcess = false;
        }
		if (!isMainProcess) return;
        BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT, new AppStartCoroutine(2, null));
        App app2 = instance;
        if (app2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mApp");
            throw null;
        }
        FirebaseApp.initializeApp(app2);
        String androidId = DeviceUtils.INSTANCE.getAndroidId(this);
        // Crashlytics stores the id (at most 1024 characters) only when it differs from the current one.
        FirebaseCrashlytics.getInstance().setUserId(androidId);
        FirebaseCrashlytics.getInstance().sendUnsentReports();
        // This must stay equal to the version name passed to AppEnvParams, so change both
        // together.
        WebViewManager.INSTANCE.setAppVersion("3.0.320");

        // The previous default handler is handed to CrashManager so it stays reachable after the
        // replacement.
        Thread.setDefaultUncaughtExceptionHandler(new CrashManager(Thread.getDefaultUncaughtExceptionHandler()));
    }
}
