/*
 * The phone home's more-sports dialog: the sports without a tab of their own, each with its match count, in a
 * mode-3 SelectionAdapter. HomeClickListener sets the adapter's selection and listener and feeds it the view
 * model's tab data (SplashStateHandler kind 6 calls buildItems); a pick goes through ItemClickListener kind 6.
 */
package app.home.helpers;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.home.select.SelectionAdapter;

import com.fenletra.app.ui.home.HomeActivity;
import com.fenletra.common.R;
import com.fenletra.common.model.state.SportMoreState;
import com.fenletra.common.proto.common.PBSportType;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public final class HomeListDialog extends Dialog {
    public final SelectionAdapter adapter = new SelectionAdapter();
    public final HomeActivity activity;

    public HomeListDialog(HomeActivity activity) {
        super(activity, R.style.language_dialog);
        this.activity = activity;
        adapter.items = new ArrayList();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        setContentView(list);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
    }

    /** The rows for the given (sport, match count) pairs, leaving out the sports that have a tab. */
    public final ArrayList buildItems(List counts) {
        String[] names = getContext().getResources().getStringArray(R.array.sport_names);
        ArrayList items = new ArrayList();
        for (Object o : counts) {
            Pair count = (Pair) o;
            PBSportType type = (PBSportType) count.getFirst();
            if (!activity.mainSports.contains(type)) {
                items.add(new SportMoreState(type, null, names[type.getNumber()], (Integer) count.getSecond()));
            }
        }
        return items;
    }
}
