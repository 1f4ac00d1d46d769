/*
 * Stand-in for the host IPTV app's share page entry list (not in the tree, can't be had): one focusable row per
 * title; a row that gains focus or is clicked is reported to the page as (index, selected).
 */
package adapter;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.Row> {
    private final List<Object> titles = new ArrayList<>();
    private Function2<Object, Object, Unit> onItemSelected = (index, selected) -> Unit.INSTANCE;

    public void setData(List<?> data) {
        titles.clear();
        titles.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnItemSelected(Function2<Object, Object, Unit> listener) {
        onItemSelected = listener;
    }

    @Override
    public Row onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        text.setFocusable(true);
        text.setGravity(Gravity.CENTER);
        text.setPadding(32, 16, 32, 16);
        text.setTextColor(0xFFEEEEEE);
        text.setBackgroundResource(com.xuper.wiwyxuper.R.drawable.bg_home_navigation_focus);
        return new Row(text);
    }

    @Override
    public void onBindViewHolder(Row row, int position) {
        TextView text = (TextView) row.itemView;
        text.setText(String.valueOf(titles.get(position)));
        text.setOnFocusChangeListener((view, focused) -> {
            if (focused) select(row.getBindingAdapterPosition(), view);
        });
        text.setOnClickListener(view -> select(row.getBindingAdapterPosition(), view));
    }

    private void select(int index, android.view.View view) {
        view.setSelected(true);
        onItemSelected.invoke(index, true);
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    static final class Row extends RecyclerView.ViewHolder {
        Row(TextView view) {
            super(view);
        }
    }
}
