/*
 * Stand-in for the host IPTV app's category group list adapter (obfuscated b8.q0; not in the tree, can't be had):
 * one text row per group; d(true) is the expanded mode with the group's full name, collapsed shows its initial.
 */
package b8;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public final class q0 extends BaseAdapter {
    private final List<String> groups;
    private boolean expanded = true;

    public q0(List<String> groups) {
        this.groups = groups;
    }

    public void d(boolean expanded) {
        this.expanded = expanded;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public String getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        TextView text = row instanceof TextView ? (TextView) row : new TextView(parent.getContext());
        String group = getItem(position);
        text.setText(expanded ? group : group.substring(0, 1));
        text.setPadding(16, 12, 16, 12);
        text.setTextColor(0xFFEEEEEE);
        return text;
    }
}
