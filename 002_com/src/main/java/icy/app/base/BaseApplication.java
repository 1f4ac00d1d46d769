/*
 * The base of the app's Application class (App). App passes 0 to it; nothing reads the value.
 */
package icy.app.base;

import android.app.Application;

public abstract class BaseApplication extends Application {
    public BaseApplication(int flags) {
        super();
    }
}
