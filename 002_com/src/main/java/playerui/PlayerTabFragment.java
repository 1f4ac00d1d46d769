/*
 * One web tab page of the phone player: shows the web view of its PlayerTab (taken from WebPool and
 * given back when the page goes), loading the tab's url once it has one.
 */
package playerui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.fenletra.app.ui.player.PlayerActivity;
import com.fenletra.common.widget.WebPool;

public final class PlayerTabFragment extends Fragment {
    public static PlayerTabFragment newInstance(int position) {
        PlayerTabFragment fragment = new PlayerTabFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    private PlayerTab tab() {
        return ((PlayerActivity) requireActivity()).tabPages.get(requireArguments().getInt("position"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PlayerTab tab = tab();
        FrameLayout page = new FrameLayout(requireContext());
        tab.webView = WebPool.Companion.getINSTANCE().acquireWebView();
        if (tab.webView != null) {
            page.addView(tab.webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        tab.view = page;
        tab.load();
        return page;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PlayerTab tab = tab();
        WebPool.Companion.getINSTANCE().releaseWebView(tab.webView);
        tab.webView = null;
        tab.view = null;
        tab.active = false;
    }
}
