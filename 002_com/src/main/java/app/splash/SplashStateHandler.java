/*
 * Holds the bodies of several one-argument callbacks in one Lambda subclass. Id picks the body,
 * and target is the object that body works on, cast to the type that body expects. Id 0 reacts to
 * the splash activation load state by opening the next screen or showing an error panel. Id 6 and
 * above refresh a home list dialog. Every body returns Unit.INSTANCE. (Ids 1 to 5, library lambdas
 * merged in here, stand in LibraryLambdas.)
 */
package app.splash;

import android.content.Intent;
import android.view.View;

import com.fenletra.common.AppEnv;
import com.fenletra.common.R;
import com.fenletra.common.model.enums.LoadStatus;
import com.fenletra.common.model.state.ActivationState;
import com.fenletra.common.model.state.BaseState;
import com.fenletra.launcher.splash.SplashActivity;
import com.fenletra.tv.ui.activation.ActivationActivity;
import com.fenletra.tv.ui.home.HomeActivity;

import databinding.ActivitySplashBinding;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import app.home.helpers.HomeListDialog;
import app.home.select.SelectionAdapter;

// Several unrelated one-argument lambdas share this class; id selects the body
public final class SplashStateHandler extends Lambda implements Function1 {
    public final int id;
    public final Object target;

    public SplashStateHandler(int i, Object obj) {
        // The 1 passed to Lambda declares the arity, matching the single-argument invoke.
        super(1);
        this.id = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.id) {
            case 0:
                BaseState baseState = (BaseState) obj;
                LoadStatus loadStatus = baseState.getLoadStatus();
                SplashActivity splashActivity = (SplashActivity) this.target;
                // Ordinal 1 moves on to the next screen and ordinal 2 shows the error panel. Any
                // other ordinal leaves the screen unchanged.
                switch (loadStatus.ordinal()) {
                    case 1:
                        ActivationState activationState = (ActivationState) baseState.getData();
                        // Only data that is present, not free and not activated opens activation;
                        // null data falls through to the home screen. TV clients and other clients
                        // each use their own activity classes.
                        if (activationState != null && !activationState.getFree() && !activationState.getActivated()) {
                            if (AppEnv.INSTANCE.isTvClient()) {
                                splashActivity.startActivity(new Intent(splashActivity, ActivationActivity.class));
                            } else {
                                splashActivity.startActivity(new Intent(splashActivity,
                                        com.fenletra.app.ui.activation.ActivationActivity.class));
                            }
                            // Finishing removes the splash from the back stack, so leaving the
                            // next screen does not return here.
                            splashActivity.finish();
                            break;
                        }
                        if (AppEnv.INSTANCE.isTvClient()) {
                            splashActivity.startActivity(new Intent(splashActivity, HomeActivity.class));
                        } else {
                            splashActivity.startActivity(new Intent(splashActivity,
                                    com.fenletra.app.ui.home.HomeActivity.class));
                        }
                        splashActivity.finish();
                        break;
                    case 2:
                        // Reveals the status container, network text and retry label and hides the
                        // progress bar (0 visible, 8 gone), so the error text replaces the
                        // spinner.
                        View view = ((ActivitySplashBinding) splashActivity.getBinding()).clLoadStatus;
                        view.setVisibility(0);
                        view = ((ActivitySplashBinding) splashActivity.getBinding()).pbLoading;
                        view.setVisibility(8);
                        view = ((ActivitySplashBinding) splashActivity.getBinding()).tvNetworkStatus;
                        view.setVisibility(0);
                        view = ((ActivitySplashBinding) splashActivity.getBinding()).tvRetry;
                        view.setVisibility(0);
                        ((ActivitySplashBinding) splashActivity.getBinding()).tvNetworkStatus
                                .setText(splashActivity.getString(R.string.error_tips));
                        break;
                    default:
                        break;
                }
                return Unit.INSTANCE;
            default:
                List list = (List) obj;
                HomeListDialog homeListDialog = (HomeListDialog) this.target;
                // A dismissed dialog ignores updates. While it is showing, items rebuilt from the
                // new list replace the adapter contents wholesale, so notifyDataSetChanged redraws
                // every row.
                if (homeListDialog.isShowing()) {
                    ArrayList items = homeListDialog.buildItems(list);
                    SelectionAdapter selectionAdapter = homeListDialog.adapter;
                    selectionAdapter.items.clear();
                    selectionAdapter.items.addAll(items);
                    selectionAdapter.notifyDataSetChanged();
                }
                return Unit.INSTANCE;
        }
    }
}
