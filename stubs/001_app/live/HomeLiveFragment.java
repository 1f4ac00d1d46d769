/*
 * Stand-in for the host IPTV app's live page (not in the tree, can't be had): page 0 of the home pager, the live
 * channel list mLvChannelList inside the host's HomeLiveRootView (layout fragment_home_live).
 */
package live;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.splash.LiveDataDispatcher;

import com.xuper.wiwyxuper.R;

public class HomeLiveFragment extends LiveDataDispatcher {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home_live, container, false);
        watch((ListView) root.findViewById(R.id.mLvChannelList));
        return root;
    }
}
