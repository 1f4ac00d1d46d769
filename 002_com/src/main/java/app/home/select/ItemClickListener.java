/*
 * Routes clicks from several kinds of list row to their effect. kind picks a branch, and target
 * and payload are cast to the types that branch expects, so a caller must pair each kind with
 * matching objects or the casts throw ClassCastException. Two branches switch the app language
 * from a picker dialog, two toggle a match favorite, two handle picking a sport, and two start a
 * stream through a player action after dropping fast repeat clicks. Each branch reads its row
 * state when the click happens, so a listener created once per row still sees the row's latest
 * bound data.
 */
package app.home.select;

import android.view.View;

import app.home.helpers.HomeListDialog;
import app.home.helpers.MatchAdapter;
import app.home.helpers.MatchViewHolder;
import app.player.callbacks.PlayerLambda;
import app.player.ui.StreamGroupAdapter;

import com.fenletra.common.R;
import com.fenletra.common.manager.LanguageManager;
import com.fenletra.common.manager.PPManager;
import com.fenletra.common.model.enums.Language;
import com.fenletra.common.model.state.HomeMatchState;
import com.fenletra.common.model.state.SportMoreState;
import com.fenletra.common.model.state.StreamState;
import com.fenletra.common.proto.common.PBSportType;
import com.fenletra.common.utils.LogUtils;
import com.fenletra.common.utils.web.WebComponentUtils;
import com.fenletra.tv.ui.home.HomeActivity;
import com.fenletra.tv.ui.player.PlayerActivity;


import banner.BannerHolder;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import ui.player.SizeLimitedCache;

import tvsport.SportMoreAdapterItem;
import presenter.FavoriteMatchPresenter;
import tvhome.LanguageChangeListener;

public final class ItemClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick; any value outside 0 to 6 falls to the default stream branch.
     */
    public final int kind;
    /**
     * Object the click acts on, usually the holder or adapter that created this listener; its type
     * depends on kind.
     */
    public final Object target;
    /**
     * Second object for the branch: the owning adapter for holder-based kinds, or the row's item
     * state for adapter-based kinds.
     */
    public final Object payload;

    public ItemClickListener(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View v) {
        Object payload = this.payload;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                {
                    LanguageViewHolder holder = (LanguageViewHolder) target;
                    Intrinsics.checkNotNullParameter(holder, "this$0");
                    SelectionAdapter adapter = (SelectionAdapter) payload;
                    Intrinsics.checkNotNullParameter(adapter, "this$1");
                    // Read at click time rather than at construction, so the row's latest bound
                    // language is used; a row not yet bound holds null and the click does nothing.
                    Language language = holder.language;
                    if (language != null) {
                        // The mode-0 adapter keeps its LanguageChangeListener in listener; that
                        // listener's dialogHolder wraps the open dialog and its activity field is
                        // the home screen.
                        LanguageChangeListener listener = (LanguageChangeListener) adapter.listener;
                        LanguageManager manager = LanguageManager.INSTANCE;
                        Language currentLanguage = manager.getLanguage();
                        Ref.ObjectRef dialogRef = (Ref.ObjectRef) listener.dialogHolder;
                        // Languages are enum constants, so identity comparison is enough; picking
                        // the current language only closes the dialog.
                        if (language == currentLanguage) {
                            LanguageDialog languageDialog = (LanguageDialog) dialogRef.element;
                            if (languageDialog != null) {
                                languageDialog.dismiss();
                            }
                        } else {
                            LanguageDialog languageDialog2 = (LanguageDialog) dialogRef.element;
                            if (languageDialog2 != null) {
                                languageDialog2.dismiss();
                            }
                            // The manager is updated before the activity and view model are told.
                            // Labels already on screen keep their old text, so retryText and
                            // signalText are set again after the switch.
                            manager.onUpdateLanguage(language);
                            HomeActivity homeActivity = (HomeActivity) listener.activity;
                            homeActivity.updateLanguage(language);
                            homeActivity.getViewModel().changeLanguage(language);
                            homeActivity.getBinding().retryText.setText(homeActivity.getString(R.string.click_to_retry));
                            homeActivity.getBinding().signalText.setText(homeActivity.getString(R.string.signal_processing));
                            WebComponentUtils.initWebComponents(homeActivity.getApplication());
                        }
                    }
                    return;
                }
            case 1:
                {
                    MatchViewHolder holder = (MatchViewHolder) target;
                    Intrinsics.checkNotNullParameter(holder, "this$0");
                    MatchAdapter adapter = (MatchAdapter) payload;
                    Intrinsics.checkNotNullParameter(adapter, "this$1");
                    HomeMatchState match = holder.matchState;
                    if (match != null) {
                        // The view's selected state stands for the current favorite flag, so the
                        // new value is its negation: a selected view gives favorite false. The
                        // view is not reselected here.
                        boolean favorite = !v.isSelected();
                        match.setFavorite(favorite);
                        // The id is read after setFavorite, and the view model gets the same flag
                        // that was written to the match.
                        String favoriteId = match.getFavoriteId();
                        FavoriteMatchPresenter listener = adapter.getListener();
                        Intrinsics.checkNotNullParameter(favoriteId, "id");
                        ((HomeActivity) listener).getViewModel().updateFavoriteStatus(favoriteId, favorite);
                    }
                    return;
                }
            case 2:
                {
                    SportMoreAdapterItem item = (SportMoreAdapterItem) target;
                    Intrinsics.checkNotNullParameter(item, "this$0");
                    SportMoreState state = (SportMoreState) payload;
                    Intrinsics.checkNotNullParameter(state, "$state");
                    // Clicking the sport that is already selected toggles the switch
                    if (item.selectedType == state.getType()) {
                        PPManager.Companion.getInstance().onClickSwitch();
                    }
                    // Stored on every click, so the next click on the same sport triggers the
                    // switch; the first click on a different sport only records it.
                    item.selectedType = state.getType();
                    return;
                }
            case 3:
                {
                    SelectionAdapter adapter = (SelectionAdapter) target;
                    Intrinsics.checkNotNullParameter(adapter, "this$0");
                    StreamState state = (StreamState) payload;
                    // The stream-mode adapter keeps its click filter in selection, set by the
                    // SizeLimitedCache constructor, and the filter also holds the player activity.
                    SizeLimitedCache filter = (SizeLimitedCache) adapter.selection;
                    long currentTimeMillis = System.currentTimeMillis();
                    // Ignore repeated clicks on the same stream within 600 ms
                    if (state.getStreamId() == filter.lastStreamId && currentTimeMillis - filter.lastClickTime < 600L) {
                        LogUtils.INSTANCE.d("PlayerActivity do filter");
                    } else {
                        LogUtils.INSTANCE.d("PlayerActivity do something");
                        // The timestamp moves only on accepted clicks: clicks on stream 7 at 0,
                        // 500 and 1000 ms give accepted, dropped (500 < 600), accepted (1000 - 0
                        // >= 600). A click on a different stream id always passes.
                        filter.lastClickTime = currentTimeMillis;
                        filter.lastStreamId = state.getStreamId();
                        PlayerActivity playerActivity = (PlayerActivity) filter.map;
                        // The action is handed to the activity to run rather than run here,
                        // carrying the clicked stream.
                        PlayerLambda action = new PlayerLambda(playerActivity, 3, state);
                        playerActivity.showInterstitial(action);
                    }
                    return;
                }
            case 4:
                {
                    // Same flow as kind 0 for the other home screen, whose adapter holds a
                    // BannerHolder: first wraps the dialog and second is the home activity.
                    app.home.helpers.LanguageViewHolder holder = (app.home.helpers.LanguageViewHolder) target;
                    Intrinsics.checkNotNullParameter(holder, "this$0");
                    SelectionAdapter adapter = (SelectionAdapter) payload;
                    Intrinsics.checkNotNullParameter(adapter, "this$1");
                    Language language = holder.language;
                    if (language != null) {
                        BannerHolder listener = (BannerHolder) adapter.listener;
                        LanguageManager manager = LanguageManager.INSTANCE;
                        Language currentLanguage = manager.getLanguage();
                        Ref.ObjectRef dialogRef = (Ref.ObjectRef) listener.first;
                        if (language == currentLanguage) {
                            app.home.helpers.LanguageDialog languageDialog = (app.home.helpers.LanguageDialog) dialogRef.element;
                            if (languageDialog != null) {
                                languageDialog.dismiss();
                            }
                        } else {
                            app.home.helpers.LanguageDialog languageDialog2 = (app.home.helpers.LanguageDialog) dialogRef.element;
                            if (languageDialog2 != null) {
                                languageDialog2.dismiss();
                            }
                            manager.onUpdateLanguage(language);
                            com.fenletra.app.ui.home.HomeActivity homeActivity = (com.fenletra.app.ui.home.HomeActivity) listener.second;
                            homeActivity.updateLanguage(language);
                            homeActivity.getViewModel().changeLanguage(language);
                            homeActivity.getBinding().currentLanguageText.setText(homeActivity.getString(R.string.current_language));
                            homeActivity.getBinding().liveText.setText(homeActivity.getString(R.string.live));
                            homeActivity.getBinding().footballText.setText(homeActivity.getString(R.string.football));
                            homeActivity.getBinding().basketballText.setText(homeActivity.getString(R.string.basketball));
                            homeActivity.getBinding().tennisText.setText(homeActivity.getString(R.string.tennis));
                            homeActivity.getBinding().moreText.setText(homeActivity.getString(R.string.more));
                            homeActivity.getBinding().otherText.setText(homeActivity.getString(R.string.other));
                            homeActivity.getBinding().allFilterText.setText(homeActivity.getString(R.string.all));
                            homeActivity.getBinding().liveFilterText.setText(homeActivity.getString(R.string.live));
                            homeActivity.getBinding().finishedFilterText.setText(homeActivity.getString(R.string.finished));
                            homeActivity.getBinding().retryText.setText(homeActivity.getString(R.string.click_to_retry));
                            homeActivity.getBinding().signalText.setText(homeActivity.getString(R.string.signal_processing));
                            WebComponentUtils.initWebComponents(homeActivity.getApplication());
                        }
                    }
                    return;
                }
            case 5:
                {
                    MatchViewHolder holder = (MatchViewHolder) target;
                    Intrinsics.checkNotNullParameter(holder, "this$0");
                    MatchAdapter adapter = (MatchAdapter) payload;
                    Intrinsics.checkNotNullParameter(adapter, "this$1");
                    HomeMatchState match = holder.matchState;
                    if (match != null) {
                        // Same favorite toggle as kind 1, reported through the other home screen's
                        // view model.
                        boolean favorite = !v.isSelected();
                        match.setFavorite(favorite);
                        String favoriteId = match.getFavoriteId();
                        FavoriteMatchPresenter listener = adapter.getListener();
                        Intrinsics.checkNotNullParameter(favoriteId, "id");
                        ((com.fenletra.app.ui.home.HomeActivity) listener).getViewModel().updateFavoriteStatus(favoriteId, favorite);
                    }
                    return;
                }
            case 6:
                {
                    SelectionAdapter adapter = (SelectionAdapter) target;
                    Intrinsics.checkNotNullParameter(adapter, "this$0");
                    SportMoreState state = (SportMoreState) payload;
                    Intrinsics.checkNotNullParameter(state, "$state");
                    // A sport adapter built with the no-arg constructor gets no listener from it,
                    // so this stays null until assigned and the click is ignored. Here first is
                    // the home activity and second the list dialog, the reverse of kind 4.
                    BannerHolder listener = (BannerHolder) adapter.listener;
                    if (listener != null) {
                        PBSportType type = state.getType();
                        // The view model is told about the new sport before the dialog closes.
                        Intrinsics.checkNotNullParameter(type, "type");
                        ((com.fenletra.app.ui.home.HomeActivity) listener.first).getViewModel().onChangeSport(type);
                        ((HomeListDialog) listener.second).dismiss();
                    }
                    return;
                }
            default:
                {
                    // Handles kind 7 and every other value outside 0 to 6. It repeats the kind 3
                    // debounce with the filter taken from a StreamGroupAdapter, and passes 10 to
                    // PlayerLambda instead of 3.
                    StreamGroupAdapter adapter = (StreamGroupAdapter) target;
                    Intrinsics.checkNotNullParameter(adapter, "this$0");
                    StreamState state = (StreamState) payload;
                    Intrinsics.checkNotNullParameter(state, "$stream");
                    SizeLimitedCache filter = adapter.clickFilter;
                    long currentTimeMillis = System.currentTimeMillis();
                    // Ignore repeated clicks on the same stream within 600 ms
                    if (state.getStreamId() == filter.lastStreamId && currentTimeMillis - filter.lastClickTime < 600L) {
                        LogUtils.INSTANCE.d("PlayerActivity do filter");
                    } else {
                        LogUtils.INSTANCE.d("PlayerActivity do something");
                        filter.lastClickTime = currentTimeMillis;
                        filter.lastStreamId = state.getStreamId();
                        com.fenletra.app.ui.player.PlayerActivity playerActivity = (com.fenletra.app.ui.player.PlayerActivity) filter.map;
                        PlayerLambda action = new PlayerLambda(playerActivity, 10, state);
                        playerActivity.runWithLoading(action);
                    }
                    return;
                }
        }
    }
}
