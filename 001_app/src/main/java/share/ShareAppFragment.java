/*
 * Shows a share screen with a horizontal two-entry list: selecting entry 0 shows the TV layout and
 * any other index shows the phone layout. Each layout is inflated from its ViewStub the first time
 * it is needed, and then kept. Views are found through a cache keyed by resource id, which
 * onDestroyView clears along with both layouts. curIndex holds the last selected entry and is used
 * to restore focus and to clear the highlight on the down key. Both layouts are passed to
 * ShareApp.bind on resume, after each selection, on page change and on share failure.
 */
package share;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.ShareAdapter;

import app.elvolia.ShareApp;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import com.mine.R;

import firestore.proto.query.SharePresenter;
import firestore.proto.query.ShareView;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import presenter.SharePresenterImpl;

import util.RxSchedulers;

public final class ShareAppFragment extends BaseFragment<SharePresenter> implements ShareView {

    private final String TAG = ShareAppFragment.class.getSimpleName();
    /**
     * Built in initView with a fixed order, which fixes the meaning of each index: 0 is the TV
     * entry and 1 is the phone entry.
     */
    private List titles;
    /**
     * Last index reported by the adapter; it starts at 0, matching the TV layout that initView
     * shows first.
     */
    private int curIndex;
    private ShareAdapter shareAdapter;
    /**
     * Stays null until showTvLayout inflates its stub; the phone layout below works the same way
     * through showPhoneLayout.
     */
    private View tvLayout;
    private View phoneLayout;
    private boolean eventBusEnabled;
    /**
     * Holds only views that were found; lookups that miss are not stored.
     */
    public Map _$_findViewCache = new LinkedHashMap();

    private final void bindLayouts() {
        // Either reference may still be null if its stub has not been inflated yet.
        ShareApp.bind(this.tvLayout);
        ShareApp.bind(this.phoneLayout);
    }

    @Override
    public void focusFirstItem() {
        // getChildAt indexes the row views currently attached, not adapter positions.
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(R.id.recyclerView);
        if (recyclerView != null) {
            View view = recyclerView.getChildAt(0);
            if (view != null) {
                view.requestFocus();
            }
        }
        // Focus goes to the first row, but its selected highlight is removed.
        RecyclerView recyclerView2 = (RecyclerView) _$_findCachedViewById(R.id.recyclerView);
        View childAt = recyclerView2 == null ? null : recyclerView2.getChildAt(0);
        if (childAt != null) {
            childAt.setSelected(false);
        }
        // If a second row is attached and selected, its highlight is cleared too, so after this
        // call neither of the first two rows is marked selected.
        List list = this.titles;
        if (list != null && list.size() >= 1) {
            RecyclerView recyclerView3 = (RecyclerView) _$_findCachedViewById(R.id.recyclerView);
            View childAt2 = recyclerView3 == null ? null : recyclerView3.getChildAt(1);
            if (childAt2 != null ? childAt2.isSelected() : false) {
                RecyclerView recyclerView4 = (RecyclerView) _$_findCachedViewById(R.id.recyclerView);
                View childAt3 = recyclerView4 == null ? null : recyclerView4.getChildAt(1);
                if (childAt3 == null) {
                    return;
                }
                childAt3.setSelected(false);
            }
        }
    }

    // Turns the text into a bitmap off the main thread and shows it in the given view.
    private final void loadQrCode(ImageView view, String content) {
        // The bitmap is 640 by 640; the lifecycle transform is applied before the scheduler
        // transform.
        Observable observable = Observable.just(content)
                .map(text -> QRUtil.createQRImage(text, 640, 640))
                .compose(lifecycleTransformer())
                .compose(RxSchedulers.ioToMainScheduler());
        Consumer onLoaded = bitmap -> view.setImageBitmap((Bitmap) bitmap);
        // On an error the image is cleared rather than left showing an earlier code.
        observable.subscribe(onLoaded, error -> view.setImageDrawable(null));
    }

    private final void showPhoneLayout() {
        // ViewStub.inflate removes the stub from the hierarchy, and calling it a second time
        // throws. The inflated view is therefore kept in phoneLayout, and this branch runs only
        // while that field is null.
        if (this.phoneLayout == null) {
            ViewStub viewStub = (ViewStub) _$_findCachedViewById(R.id.mLayoutSharePhone);
            View inflated = null;
            if (viewStub != null) {
                inflated = viewStub.inflate();
            }
            this.phoneLayout = inflated;
        }
        // setPaintFlags replaces every flag, so anti-aliasing is turned back on below.
        TextView textView = (TextView) _$_findCachedViewById(R.id.mTvPhoneDownloadApkUrl);
        if (textView != null) {
            textView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        }
        TextView textView2 = (TextView) _$_findCachedViewById(R.id.mTvPhoneDownloadApkUrl);
        Paint textPaint = null;
        if (textView2 != null) {
            textPaint = textView2.getPaint();
        }
        if (textPaint != null) {
            textPaint.setAntiAlias(true);
        }
        // The TV layout is hidden before the phone layout is made visible. If the phone stub could
        // not be inflated, neither layout shows.
        if (this.tvLayout != null) {
            this.tvLayout.setVisibility(View.GONE);
        }
        if (this.phoneLayout != null) {
            this.phoneLayout.setVisibility(View.VISIBLE);
        }
    }

    private final void showTvLayout() {
        // Mirrors showPhoneLayout with the visibilities swapped and the TV stub and URL view in
        // place of the phone ones.
        if (this.tvLayout == null) {
            ViewStub viewStub = (ViewStub) _$_findCachedViewById(R.id.mLayoutShareTV);
            View inflated = null;
            if (viewStub != null) {
                inflated = viewStub.inflate();
            }
            this.tvLayout = inflated;
        }
        TextView textView = (TextView) _$_findCachedViewById(R.id.mTvDownloadApkUrl);
        if (textView != null) {
            textView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        }
        TextView textView2 = (TextView) _$_findCachedViewById(R.id.mTvDownloadApkUrl);
        Paint textPaint = null;
        if (textView2 != null) {
            textPaint = textView2.getPaint();
        }
        if (textPaint != null) {
            textPaint.setAntiAlias(true);
        }
        if (this.tvLayout != null) {
            this.tvLayout.setVisibility(View.VISIBLE);
        }
        if (this.phoneLayout != null) {
            this.phoneLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        this._$_findViewCache.clear();
    }

    /**
     * Returns the cached view for the id, or else searches the fragment's root view and caches a
     * hit. A miss returns null without caching, so a later call searches again.
     */
    public View _$_findCachedViewById(int id) {
        View found;
        Map<Integer, View> map = this._$_findViewCache;
        View view = map.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        // getView is null before the view is created and after it is destroyed, so lookups return
        // null then.
        View root = getView();
        if (root == null || (found = root.findViewById(id)) == null) {
            return null;
        }
        map.put(Integer.valueOf(id), found);
        return found;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_share_app;
    }

    @Override
    protected boolean isFirstItemFocused() {
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(R.id.recyclerView);
        View view = recyclerView == null ? null : recyclerView.getChildAt(0);
        // hasFocus is also true when a descendant of the first row holds focus.
        return view != null ? view.hasFocus() : false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super so that a recreated view hierarchy never gets views from the destroyed
        // one.
        _$_clearFindViewByIdCache();
        this.tvLayout = null;
        this.phoneLayout = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        bindLayouts();
    }

    @Override
    protected void onFirstLoad() {
    }

    @Override
    public SharePresenter createPresenter() {
        // The fragment is passed as both constructor arguments.
        return new SharePresenterImpl(this, this);
    }

    @Override
    public boolean useEventBus() {
        // eventBusEnabled is never assigned in this class, so this returns false.
        return this.eventBusEnabled;
    }

    @Override
    public void initView() {
        String[] titleArray = new String[2];
        titleArray[0] = getResources().getString(R.string.personal_share_app_tv);
        titleArray[1] = getResources().getString(R.string.personal_share_app_phone);
        this.titles = CollectionsKt.listOf(titleArray);
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(R.id.recyclerView);
        // The layout is not reversed. This lookup is used without a null check, so the layout must
        // already be inflated when initView runs.
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        this.shareAdapter = new ShareAdapter();
        this.shareAdapter.setData(this.titles);
        RecyclerView recyclerView2 = (RecyclerView) _$_findCachedViewById(R.id.recyclerView);
        recyclerView2.setAdapter(this.shareAdapter);
        ShareAdapter shareAdapter2 = this.shareAdapter;
        if (shareAdapter2 != null) {
            // The selection flag is not needed: only the index decides which layout is shown.
            shareAdapter2.setOnItemSelected((index, selected) -> {
                // Example: selecting the phone entry gives index 1, which sets curIndex to 1,
                // shows the phone layout and rebinds both layouts.
                int position = ((Number) index).intValue();
                this.curIndex = position;
                if (position == 0) {
                    showTvLayout();
                } else {
                    showPhoneLayout();
                }
                bindLayouts();
                return Unit.INSTANCE;
            });
        }
        RecyclerView recyclerView3 = (RecyclerView) _$_findCachedViewById(R.id.recyclerView);
        if (recyclerView3 != null) {
            // Posting waits until the list has laid out its rows, so row 0 exists as a child. It
            // is then marked selected and the TV layout is shown and bound, which matches the
            // starting curIndex of 0.
            recyclerView3.post(() -> {
                RecyclerView list = (RecyclerView) _$_findCachedViewById(R.id.recyclerView);
                View firstItem = list == null ? null : list.getChildAt(0);
                if (firstItem != null) {
                    firstItem.setSelected(true);
                }
                showTvLayout();
                bindLayouts();
            });
        }
        // When focus is requested, it returns to the row at curIndex. For example, after the phone
        // entry was chosen, child 1 gets focus.
        setOnRequestFocusListener(() -> {
            Log.d("OrderHistory", "mCurIndex:" + this.curIndex);
            RecyclerView recyclerView4 = (RecyclerView) _$_findCachedViewById(R.id.recyclerView);
            if (recyclerView4 != null) {
                View childAt = recyclerView4.getChildAt(this.curIndex);
                if (childAt != null) {
                    childAt.requestFocus();
                }
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onPageChanged(int index) {
        // The page index is ignored; both layouts are simply rebound.
        ShareApp.bind(this.tvLayout);
        ShareApp.bind(this.phoneLayout);
    }

    @Override
    public void onShareFailed(String message) {
        // The message is ignored; both layouts are rebound in the same way as in onPageChanged.
        ShareApp.bind(this.tvLayout);
        ShareApp.bind(this.phoneLayout);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // While the list has focus, down clears the current row's highlight and returns true,
            // so super never receives the key. Other keys, or down while the list is unfocused, go
            // to super.
            RecyclerView list = (RecyclerView) _$_findCachedViewById(R.id.recyclerView);
            if (list != null && list.hasFocus()) {
                RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(R.id.recyclerView);
                View childAt = recyclerView == null ? null : recyclerView.getChildAt(this.curIndex);
                if (childAt != null) {
                    childAt.setSelected(false);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isListVisible() {
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(R.id.recyclerView);
        // A list that cannot be found counts as not visible.
        return recyclerView != null && recyclerView.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isListFocused() {
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(R.id.recyclerView);
        return recyclerView != null && recyclerView.hasFocus();
    }
}
