/*
 * Stand-in for the host IPTV app's authenticator (za.f), a sign-in service that is not rebuilt: u(context) signs in
 * again at the portal with the stored session's token and, like the host, reports the result to
 * SessionRecovery.onNativeResult.
 */
package za;

import android.content.Context;

import app.elvolia.SessionRecovery;

import io.reactivex.schedulers.Schedulers;

import service.ApiService;

public class f {
    public static final f a = new f();

    public void u(Context context) {
        ApiService.Companion.get().login(i2.a.a.k()).subscribeOn(Schedulers.io()).subscribe(
                answer -> SessionRecovery.onNativeResult(true), error -> SessionRecovery.onNativeResult(false));
    }
}
