/*
 * Stand-in for the host IPTV app's live page (not in the tree, can't be had): page 0 of the home pager, the live
 * channel list mLvChannelList inside the host's HomeLiveRootView, beside the category panel: the groups in mLvTab
 * and the categories in mLvCategory (layout fragment_home_live, categories from the array host_categories).
 */
package live;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.splash.LiveDataDispatcher;

import b8.a;
import b8.q0;

import com.module.bean.CategoryBean;

import com.xuper.wiwyxuper.R;

public class HomeLiveFragment extends LiveDataDispatcher {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home_live, container, false);
        List<CategoryBean> categories = new ArrayList<>();
        for (String row : getResources().getStringArray(R.array.host_categories)) {
            String[] field = row.split("\\|", -1);
            categories.add(new CategoryBean(categories.size() + 1, field[0], field[1], field[2],
                    Integer.parseInt(field[3])));
        }
        ((ListView) root.findViewById(R.id.mLvTab)).setAdapter(
                new q0(Arrays.asList(getResources().getStringArray(R.array.host_category_groups))));
        ((ListView) root.findViewById(R.id.mLvCategory)).setAdapter(new a(categories));
        watch((ListView) root.findViewById(R.id.mLvChannelList));
        return root;
    }
}
