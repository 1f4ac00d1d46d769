/*
 * Stand-in for the host IPTV app's category list adapter (obfuscated b8.a; not in the tree, can't be had): one row
 * per category, its icon (mIvDrawable) and its name (mTvCategoryName, layout item_category); d(true) is the
 * expanded mode, in which a row shows its name beside the icon, and in the collapsed mode only the icon. Like the
 * host, it has TvNavigationFix size the rows: prepareRows before a row is built, bindRow with group 0 after.
 */
package b8;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.elvolia.TvNavigationFix;

import com.module.bean.CategoryBean;
import com.xuper.wiwyxuper.R;

import java.util.List;

public final class a extends BaseAdapter {
    private final List<CategoryBean> categories;
    private boolean expanded = true;

    public a(List<CategoryBean> categories) {
        this.categories = categories;
    }

    public void d(boolean expanded) {
        this.expanded = expanded;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CategoryBean getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return categories.get(position).getId();
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        TvNavigationFix.prepareRows(parent);
        if (row == null) {
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        }
        TextView name = row.findViewById(R.id.mTvCategoryName);
        name.setText(getItem(position).getName());
        name.setVisibility(expanded ? View.VISIBLE : View.GONE);
        row.findViewById(R.id.mIvDrawable).setVisibility(View.VISIBLE);
        TvNavigationFix.bindRow(row, 0);
        return row;
    }
}
