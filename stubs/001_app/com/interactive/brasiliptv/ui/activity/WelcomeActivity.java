/*
 * Stand-in for the host IPTV app's welcome screen, which is not in the tree and can't be had. app.elvolia reaches it
 * by class name (StartupEntryActivity starts it with the launch extras; PrimeViewStartupProvider watches it). Like the
 * host, it calls the welcome hook StartupLoading.beginWelcome, then opens the host home screen with the same extras
 * and finishes. The hook is called by name, so this stand-in builds before the hook's class does.
 */
package com.interactive.brasiliptv.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

public class WelcomeActivity extends Activity {
    static final long WELCOME_MS = 1500L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.xuper.wiwyxuper.R.layout.activity_welcome);
        hook("app.elvolia.StartupLoading", "beginWelcome", this);
        getWindow().getDecorView().postDelayed(() -> {
            if (isFinishing()) return;
            Intent home = new Intent().setClassName(this, "com.main.ui.activity.HomeActivity");
            if (getIntent().getExtras() != null) home.putExtras(getIntent().getExtras());
            startActivity(home);
            finish();
        }, WELCOME_MS);
    }

    /** Calls a static hook that takes the activity, as the host's patched code does; a missing hook is logged. */
    public static Object hook(String type, String method, Activity activity, Object... more) {
        Class<?>[] types = new Class<?>[more.length + 1];
        Object[] values = new Object[more.length + 1];
        types[0] = Activity.class;
        values[0] = activity;
        for (int i = 0; i < more.length; i++) {
            types[i + 1] = more[i] instanceof Boolean ? boolean.class : more[i].getClass();
            values[i + 1] = more[i];
        }
        try {
            return Class.forName(type).getMethod(method, types).invoke(null, values);
        } catch (InvocationTargetException error) {
            throw new RuntimeException(error.getCause());
        } catch (ReflectiveOperationException error) {
            Log.w("HostStandIn", "hook " + type + "." + method + " unavailable: " + error);
            return null;
        }
    }
}
