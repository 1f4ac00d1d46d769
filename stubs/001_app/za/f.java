/*
 * Stand-in for the host IPTV app's authenticator (za.f), a sign-in service that is not rebuilt: u(context) signs in
 * again with the stored session and, like the host, reports the result to SessionRecovery.onNativeResult.
 */
package za;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.elvolia.SessionRecovery;

public class f {
    public static final f a = new f();

    public void u(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> SessionRecovery.onNativeResult(!i2.a.a.k().isEmpty()));
    }
}
