/*
 * Adapts one Observer class to many LiveData sources. The creator picks an id and passes the
 * matching Function1, and each changed value is handed unchanged to that function's invoke. Only
 * the id decides which concrete type the function is cast to. An id paired with a function of
 * another type therefore fails with a ClassCastException on the first change, not at construction.
 */
package app.splash;

import androidx.lifecycle.Observer;

import com.fenletra.common.base.FixPIPBaseBindingActivity;

import kotlin.jvm.functions.Function1;

import app.player.callbacks.PlayerLambda;
import app.home.helpers.HomeLiveCountObserver;
import app.home.helpers.HomeStateObserver;
import app.player.ui.PlayerEventListener;
import app.player.ui.StreamListUpdate;
import app.home.select.HomeUpdateHandler;
import ui.player.PlayerStateHandler;

// Forwards LiveData changes to the lambda kind selected by id
public final class LiveDataDispatcher implements Observer {
    /**
     * Fixed at construction and used only to select the branch in onChanged.
     */
    public final int id;
    /**
     * The callback that receives every changed value; it is final and never replaced.
     */
    public final Function1 function;

    public LiveDataDispatcher(int i, Function1 function1) {
        this.id = i;
        this.function = function1;
    }

    @Override
    public final void onChanged(Object obj) {
        Function1 function1;
        // Several ids share a target type and their branches behave identically: 3 and 4 go to
        // HomeUpdateHandler, 5 to 11 to PlayerStateHandler, 13 to 15 to HomeStateObserver, and 19
        // onward to PlayerEventListener.
        switch (this.id) {
            case 0:
                function1 = this.function;
                ((SplashStateHandler) function1).invoke(obj);
                return;
            case 1:
                function1 = this.function;
                // The only branch without a cast here; the function and value go to
                // FixPIPBaseBindingActivity.invokeObserver instead.
                FixPIPBaseBindingActivity.invokeObserver(function1, obj);
                return;
            case 2:
                function1 = this.function;
                ((PlayerLambda) function1).invoke(obj);
                return;
            case 3:
                function1 = this.function;
                ((HomeUpdateHandler) function1).invoke(obj);
                return;
            case 4:
                function1 = this.function;
                ((HomeUpdateHandler) function1).invoke(obj);
                return;
            case 5:
                function1 = this.function;
                ((PlayerStateHandler) function1).invoke(obj);
                return;
            case 6:
                function1 = this.function;
                ((PlayerStateHandler) function1).invoke(obj);
                return;
            case 7:
                function1 = this.function;
                ((PlayerStateHandler) function1).invoke(obj);
                return;
            case 8:
                function1 = this.function;
                ((PlayerStateHandler) function1).invoke(obj);
                return;
            case 9:
                function1 = this.function;
                ((PlayerStateHandler) function1).invoke(obj);
                return;
            case 10:
                function1 = this.function;
                ((PlayerStateHandler) function1).invoke(obj);
                return;
            case 11:
                function1 = this.function;
                ((PlayerStateHandler) function1).invoke(obj);
                return;
            case 12:
                function1 = this.function;
                ((PlayerLambda) function1).invoke(obj);
                return;
            case 13:
                function1 = this.function;
                ((HomeStateObserver) function1).invoke(obj);
                return;
            case 14:
                function1 = this.function;
                ((HomeStateObserver) function1).invoke(obj);
                return;
            case 15:
                function1 = this.function;
                ((HomeStateObserver) function1).invoke(obj);
                return;
            case 16:
                function1 = this.function;
                ((HomeLiveCountObserver) function1).invoke(obj);
                return;
            case 17:
                function1 = this.function;
                ((SplashStateHandler) function1).invoke(obj);
                return;
            case 18:
                function1 = this.function;
                ((StreamListUpdate) function1).invoke(obj);
                return;
            case 19:
                function1 = this.function;
                ((PlayerEventListener) function1).invoke(obj);
                return;
            case 20:
                function1 = this.function;
                ((PlayerEventListener) function1).invoke(obj);
                return;
            case 21:
                function1 = this.function;
                ((PlayerEventListener) function1).invoke(obj);
                return;
            case 22:
                function1 = this.function;
                ((PlayerEventListener) function1).invoke(obj);
                return;
            case 23:
                function1 = this.function;
                ((PlayerEventListener) function1).invoke(obj);
                return;
            case 24:
                function1 = this.function;
                ((PlayerEventListener) function1).invoke(obj);
                return;
            // Reached for 25, for every larger id and for negative ids, with the same behaviour as
            // 19 to 24.
            default:
                function1 = this.function;
                ((PlayerEventListener) function1).invoke(obj);
                return;
        }
    }
}
