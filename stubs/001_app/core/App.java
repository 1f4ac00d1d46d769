/*
 * Stand-in for the host IPTV app's application (not in the tree, can't be had): keeps the application context for the
 * host's helpers and starts AndroidAutoSize, which sizes each of the host's activities to its design width.
 */
package core;

import android.app.Application;
import android.content.Context;

import me.jessyan.autosize.AutoSizeConfig;

public class App extends Application {
    public static final Companion Companion = new Companion();
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        AutoSizeConfig.getInstance().init(this);
    }

    public static final class Companion {
        public Context getContext() {
            return context;
        }
    }
}
