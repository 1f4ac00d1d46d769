/*
 * The library lambdas that were merged into SplashStateHandler as its ids 1 to 5 (Kotlin's text and collection
 * helpers, OkHttp and DataStore internals under shrunk names); moved here unchanged so that the app's own ids
 * build. Ids 1 and 2 return computed values, the rest Unit.INSTANCE. deferredTask4 is DeferredInitTask's type 4, the
 * no-op lambda of datatransport's receiver, which only loads that class.
 */
package app.splash;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;

import s0.f0_2;

public final class LibraryLambdas extends Lambda implements Function1 {
    public final int id;
    public final Object target;

    public LibraryLambdas(int i, Object obj) {
        super(1);
        this.id = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.id) {
            case 1:
                yb.c_2 value = (yb.c_2) obj;
                // Returns whatever G0 produces from the target string and the value, unchanged.
                return bc.m_2.G0((String) this.target, value);
            case 2:
                // Uses an identity comparison, not equals. Only the target instance itself prints
                // as the placeholder, which keeps a container that holds itself from formatting
                // itself endlessly.
                if (obj == ((hb.d) this.target)) {
                    return "(this Collection)";
                }
                return String.valueOf(obj);
            case 3:
                ((lc.h_2) this.target).b();
                return Unit.INSTANCE;
            case 4:
                byte[] bytes = qc.b_2.a;
                ((rc.g_2) this.target).j = true;
                return Unit.INSTANCE;
            default:
                Throwable th = (Throwable) obj;
                // A null throwable skips the report, but the path below is removed either way.
                if (th != null) {
                    ((f0_2) this.target).f.c(new s0.i_2(th));
                }
                Object lock = f0_2.j;
                f0_2 store = (f0_2) this.target;
                // The static lock guards f0_2.i, and the key removed is the absolute path of
                // store.b().
                synchronized (lock) {
                    f0_2.i.remove(store.b().getAbsolutePath());
                }
                return Unit.INSTANCE;
        }
    }

    public static void deferredTask4() {
        int receiverValue = AlarmManagerSchedulerBroadcastReceiver.a;
    }
}
