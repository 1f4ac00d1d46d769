/*
 * Builds two dark themed dialogs: one announces an available update with install and postpone
 * buttons, and one lists notifications that route to the update or to messages. Callers supply the
 * actions as Runnables. Both dialogs restyle their window in the show listener and size it to the
 * smaller of 420 dp and 88 percent of the screen width. Buttons share one style: a gradient when
 * focused or pressed, a flat dark fill otherwise.
 */
package app.elvolia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class OtaUi {
    private OtaUi() { }

    /**
     * Every way out runs exactly one callback: the update button runs install, while the postpone
     * button or a cancel, such as back, runs later.
     */
    static void showAvailable(Activity activity, Runnable install, Runnable later) {
        // Wrapping the activity in the Material alert theme makes the views and the builder use
        // that dialog style.
        Context theme = new ContextThemeWrapper(activity, android.R.style.Theme_Material_Dialog_Alert);
        LinearLayout box = new LinearLayout(theme); box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL); box.setPadding(dp(activity, 22), dp(activity, 22), dp(activity, 22), dp(activity, 12));
        ImageView logo = new ImageView(theme);
        // The logo is the app's own icon and is kept out of accessibility services.
        logo.setImageDrawable(activity.getApplicationInfo().loadIcon(activity.getPackageManager()));
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER); logo.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        box.addView(logo, new LinearLayout.LayoutParams(dp(activity, 76), dp(activity, 76)));
        TextView title = new TextView(theme); title.setText("Actualización disponible");
        title.setTextColor(0xFFFFFFFF); title.setTextSize(23); title.setGravity(Gravity.CENTER); title.setPadding(0, dp(activity, 12), 0, dp(activity, 10));
        box.addView(title);
        TextView detail = new TextView(theme); detail.setText("Mejoras de rendimiento y estabilidad."); detail.setTextColor(0xFFD1CBD9); detail.setTextSize(17); detail.setGravity(Gravity.CENTER); box.addView(detail);
        TextView subtitle = new TextView(theme); subtitle.setText("Actualiza sin miedo atte. Dario"); subtitle.setTextColor(0xFFD1CBD9); subtitle.setTextSize(16); subtitle.setGravity(Gravity.CENTER); subtitle.setPadding(0, dp(activity, 12), 0, 0); box.addView(subtitle);
        LinearLayout row = new LinearLayout(theme); row.setOrientation(LinearLayout.HORIZONTAL); row.setGravity(Gravity.CENTER); row.setPadding(0, dp(activity, 20), 0, dp(activity, 8));
        Button update = new Button(theme); update.setText("Actualizar"); style(activity, update); Button postpone = new Button(theme); postpone.setText("Más tarde"); style(activity, postpone);
        // Both buttons get the same layout: 48 dp high with 6 dp side margins.
        for (Button b : new Button[]{update, postpone}) { LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp(activity, 48)); p.setMargins(dp(activity, 6), 0, dp(activity, 6), 0); row.addView(b, p); }
        box.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // create() rather than show() lets the button listeners below refer to dialog before it
        // appears.
        AlertDialog dialog = new AlertDialog.Builder(theme).setView(box).setOnCancelListener(d -> later.run()).create();
        // dismiss() does not fire the cancel listener, so each button runs only its own callback.
        update.setOnClickListener(v -> { dialog.dismiss(); install.run(); });
        postpone.setOnClickListener(v -> { dialog.dismiss(); later.run(); });
        dialog.setOnShowListener(d -> {
            GradientDrawable bg = new GradientDrawable(); bg.setColor(0xFF0B0B0F); bg.setCornerRadius(dp(activity, 16)); bg.setStroke(dp(activity, 1), 0xFF352241);
            dialog.getWindow().setBackgroundDrawable(bg);
            // Example: a screen 1080 px wide at density 3 gives 1260 px for 420 dp and 950 px for
            // 88 percent, so the dialog is 950 px wide.
            int width = Math.min(dp(activity, 420), (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.88f));
            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            // Focus starts on the update button, which shows its gradient.
            update.requestFocus();
        });
        dialog.show();
    }

    /**
     * A list dialog where item 0 calls openUpdate and any other item calls openMessages; picking
     * an item closes the dialog, and Cerrar only dismisses it.
     */
    static void showBell(Activity activity, Runnable openUpdate, Runnable openMessages) {
        Context theme = new ContextThemeWrapper(activity, android.R.style.Theme_Material_Dialog_Alert);
        AlertDialog dialog = new AlertDialog.Builder(theme).setTitle("Notificaciones")
                .setItems(new String[]{"Actualización disponible · WiwyXuper", "Mensajes"}, (d, which) -> {
                    if (which == 0) openUpdate.run(); else openMessages.run();
                }).setNegativeButton("Cerrar", null).create();
        dialog.setOnShowListener(d -> {
            GradientDrawable bg = new GradientDrawable(); bg.setColor(0xFF0B0B0F); bg.setCornerRadius(dp(activity, 16)); bg.setStroke(dp(activity, 1), 0xFF352241);
            dialog.getWindow().setBackgroundDrawable(bg); dialog.getWindow().setLayout(Math.min(dp(activity, 420), (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.88f)), WindowManager.LayoutParams.WRAP_CONTENT);
            // The list selector uses the same gradient as focused buttons, so the highlighted row
            // matches them.
            GradientDrawable selected = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFF683BE8, 0xFFC31534}); selected.setCornerRadius(dp(activity, 5));
            dialog.getListView().setSelector(selected);
            // The negative button is only available once the dialog is shown, which is why it is
            // styled in this listener.
            style(activity, dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        });
        dialog.show();
    }

    /**
     * The first matching state wins, so the empty catch-all state is added last, after focused and
     * pressed.
     */
    private static void style(Context c, Button b) {
        b.setAllCaps(false); b.setTextColor(0xFFFFFFFF); b.setTextSize(16); b.setPadding(dp(c, 20), dp(c, 8), dp(c, 20), dp(c, 8));
        StateListDrawable states = new StateListDrawable();
        GradientDrawable focus = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFF683BE8, 0xFFC31534}); focus.setCornerRadius(dp(c, 8));
        GradientDrawable normal = new GradientDrawable(); normal.setColor(0xFF24202D); normal.setCornerRadius(dp(c, 8));
        states.addState(new int[]{android.R.attr.state_focused}, focus); states.addState(new int[]{android.R.attr.state_pressed}, focus); states.addState(new int[0], normal);
        b.setBackground(states);
    }
    /**
     * Rounds dp to pixels using the context's display density.
     */
    private static int dp(Context c, int value) { return Math.round(value * c.getResources().getDisplayMetrics().density); }
}
