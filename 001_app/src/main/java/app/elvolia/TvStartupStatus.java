/*
 * Adds a focusable list shortcut to the start of a host activity's header bar, which is found by
 * resource names looked up at runtime, and steers D-pad focus between it, the search icon and the
 * section grid. attach must run first so the shortcut exists; dispatch and focusFirstHeaderButton
 * find it by tag and do nothing when it is absent. The shortcut's click is forwarded to the
 * existing records button.
 */
package app.elvolia;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class TvStartupStatus {
    /**
     * The shortcut's id is generated at runtime, so this tag is the stable handle other methods
     * use to find it.
     */
    private static final String SHORTCUT_TAG = "wiwy-tv-my-list";

    private TvStartupStatus() {}

    /**
     * Only key-down events are considered. It returns true only when it moved focus: left or down
     * from the shortcut goes to the grid, and left from the search icon goes to the shortcut. Any
     * other case returns false so normal handling continues.
     */
    static boolean dispatch(Activity activity, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        View bar = find(activity, "mNotificationBar");
        if (bar == null) return false;
        View shortcut = bar.findViewWithTag(SHORTCUT_TAG);
        if (shortcut == null || !shortcut.isShown()) return false;
        View current = activity.getCurrentFocus();
        int keyCode = event.getKeyCode();
        if (current == shortcut && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
            return focusActiveSection(activity);
        }
        View search = bar.findViewById(id(activity, "mIvSearch"));
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && current == search) {
            return shortcut.requestFocus();
        }
        return false;
    }

    public static boolean focusFirstHeaderButton(View root) {
        View shortcut = root.findViewWithTag(SHORTCUT_TAG);
        return shortcut != null && shortcut.isShown() && shortcut.requestFocus();
    }

    private static boolean focusActiveSection(Activity activity) {
        View grid = find(activity, "mGridTab");
        // restoreMenuIfFocused is called only after the grid has actually taken focus.
        if (grid == null || !grid.isShown() || !grid.requestFocus()) return false;
        TvNavigationFix.restoreMenuIfFocused(activity);
        return true;
    }

    static void attach(Activity activity) {
        // Posted to the decor view so it runs after the current frame's views exist; a finishing
        // or destroyed activity is skipped.
        activity.getWindow().getDecorView().post(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) return;
            try {
                View root = activity.findViewById(android.R.id.content);
                View logo = find(activity, "mIvLogoCover");
                View bar = find(activity, "mNotificationBar");
                // Missing or differently typed views make it quietly return, leaving the header
                // unchanged.
                if (!(root instanceof FrameLayout) || !(bar instanceof LinearLayout)
                        || logo == null) {
                    return;
                }
                View records = bar.findViewById(id(activity, "mImgRecords"));
                if (records == null) return;

                // The records background is copied through its constant state and mutated, so
                // state changes on the shortcut do not alter the records button; without one a
                // dark oval is used.
                ImageView shortcut = new ListShortcut(activity);
                if (records.getBackground() != null
                        && records.getBackground().getConstantState() != null) {
                    shortcut.setBackground(records.getBackground()
                            .getConstantState().newDrawable().mutate());
                } else {
                    GradientDrawable shape = new GradientDrawable();
                    shape.setShape(GradientDrawable.OVAL);
                    shape.setColor(0xFF222222);
                    shortcut.setBackground(shape);
                }
                shortcut.setContentDescription("Mi lista");
                shortcut.setId(View.generateViewId());
                shortcut.setTag(SHORTCUT_TAG);
                shortcut.setFocusable(true);
                shortcut.setOnClickListener(ignored -> records.performClick());

                // The cast throws if the records parent is not a LinearLayout with LinearLayout
                // params; the outer catch logs that case.
                LinearLayout.LayoutParams rowParams = (LinearLayout.LayoutParams)
                        ((LinearLayout) records.getParent()).getLayoutParams();
                LinearLayout wrapper = new LinearLayout(activity);
                wrapper.setOrientation(LinearLayout.VERTICAL);
                wrapper.setClipChildren(false);
                // The label copies the pixel size, colors and typeface of the records label when
                // there is one, and stays hidden until the shortcut gains focus.
                TextView label = new TextView(activity);
                View recordsLabel = bar.findViewById(id(activity, "mTextRecords"));
                if (recordsLabel instanceof TextView) {
                    TextView source = (TextView) recordsLabel;
                    label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            source.getTextSize());
                    label.setTextColor(source.getTextColors());
                    label.setTypeface(source.getTypeface());
                } else {
                    label.setTextColor(0xFFEEEEEE);
                }
                label.setText("Mi lista");
                label.setGravity(Gravity.CENTER);
                label.setSingleLine(true);
                label.setVisibility(View.GONE);
                // The shortcut gets a copy of the records button's params so it is sized like that
                // button.
                wrapper.addView(shortcut, new LinearLayout.LayoutParams(
                        (LinearLayout.LayoutParams) records.getLayoutParams()));
                LinearLayout.LayoutParams labelParams;
                if (recordsLabel != null && recordsLabel.getLayoutParams()
                        instanceof LinearLayout.LayoutParams) {
                    labelParams = new LinearLayout.LayoutParams(
                            (LinearLayout.LayoutParams) recordsLabel.getLayoutParams());
                } else {
                    labelParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                labelParams.gravity = Gravity.CENTER_HORIZONTAL;
                wrapper.addView(label, labelParams);
                shortcut.setOnFocusChangeListener((v, focused) -> {
                    label.setSelected(focused);
                    label.setVisibility(focused ? View.VISIBLE : View.GONE);
                });
                // The wrapper takes the records group's row params and, inserted at index 0,
                // becomes the first top-aligned item in the bar.
                LinearLayout.LayoutParams wrapperParams =
                        new LinearLayout.LayoutParams(rowParams);
                wrapperParams.gravity = Gravity.TOP;
                ((LinearLayout) bar).addView(wrapper, 0, wrapperParams);

                View search = bar.findViewById(id(activity, "mLlSearch"));
                View filter = bar.findViewById(id(activity, "mLlFilter"));
                if (search != null && filter != null) {
                    // It starts hidden and is shown only after a layout pass finds both buttons
                    // shown; comparing before setting avoids a visibility change, and the layout
                    // it triggers, on every callback.
                    wrapper.setVisibility(View.GONE);
                    // Show the shortcut only while the search and filter buttons are visible.
                    bar.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                        int visibility = search.isShown() && filter.isShown()
                                ? View.VISIBLE : View.GONE;
                        if (wrapper.getVisibility() != visibility) {
                            wrapper.setVisibility(visibility);
                        }
                    });
                }

                if (search != null && search.getLayoutParams()
                        instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams searchLayout =
                            (LinearLayout.LayoutParams) search.getLayoutParams();
                    // The search group takes the row item's left margin so its spacing matches the
                    // other items.
                    searchLayout.leftMargin = rowParams.leftMargin;
                    search.setLayoutParams(searchLayout);
                    View icon = search.findViewById(id(activity, "mIvSearch"));
                    if (icon != null) {
                        View text = search.findViewById(id(activity, "mTvSearch"));
                        if (text != null) {
                            // The existing focus listener is chained so its behavior is kept; the
                            // search text then shows only while the icon is focused, and its
                            // initial state is set at once.
                            View.OnFocusChangeListener previous =
                                    icon.getOnFocusChangeListener();
                            icon.setOnFocusChangeListener((v, focused) -> {
                                if (previous != null) {
                                    previous.onFocusChange(v, focused);
                                }
                                text.setVisibility(focused ? View.VISIBLE : View.GONE);
                            });
                            text.setVisibility(icon.hasFocus()
                                    ? View.VISIBLE : View.GONE);
                        }
                        // Explicit focus links make right from the shortcut reach the search icon
                        // and left from the icon return to the shortcut.
                        shortcut.setNextFocusRightId(icon.getId());
                        icon.setNextFocusLeftId(shortcut.getId());
                    }
                }
            } catch (RuntimeException error) {
                // Any runtime failure while building the header is logged and the bar is left as
                // it was.
                Log.w("WiwyTvHeader", "Header extras unavailable", error);
            }
        });
    }

    private static View find(Activity activity, String name) {
        return activity.findViewById(id(activity, name));
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /**
     * Draws a list icon over its background: three rows, each a dot followed by a line, scaled to
     * the smaller side of the view.
     */
    private static final class ListShortcut extends ImageView {
        private final Paint icon = new Paint(Paint.ANTI_ALIAS_FLAG);

        ListShortcut(Activity activity) {
            super(activity);
            icon.setColor(0xFFEEEEEE);
            icon.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float size = Math.min(getWidth(), getHeight());
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            // For a 100-pixel view: stroke 4.5, rows at cy-13, cy and cy+13, dots of radius 2.8 at
            // cx-19, and lines from cx-7 to cx+19.
            icon.setStrokeWidth(size * 0.045f);
            for (int row = -1; row <= 1; row++) {
                float y = cy + row * size * 0.13f;
                canvas.drawCircle(cx - size * 0.19f, y, size * 0.028f, icon);
                canvas.drawLine(cx - size * 0.07f, y, cx + size * 0.19f, y, icon);
            }
        }
    }
}
