/*
 * Stand-in for the host IPTV app's category page (not in the tree, can't be had): the page of one home tab other
 * than live, listing that category's rows under its title (layout fragment_category).
 */
package category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.splash.LiveDataDispatcher;

import com.xuper.wiwyxuper.R;

public class CategoryFragment extends LiveDataDispatcher {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public CategoryFragment newInstance(String title) {
            CategoryFragment fragment = new CategoryFragment();
            Bundle arguments = new Bundle();
            arguments.putString("title", title);
            fragment.setArguments(arguments);
            return fragment;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_category, container, false);
        String title = requireArguments().getString("title", "");
        ((TextView) root.findViewById(R.id.mTvCategoryTitle)).setText(title);
        ListView rows = root.findViewById(R.id.mLvCategoryRows);
        rows.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1,
                new String[] {title + " 1", title + " 2", title + " 3"}));
        watch(rows);
        return root;
    }
}
