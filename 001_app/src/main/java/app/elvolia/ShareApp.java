/*
 * Fills a share screen with a download link, a QR image and an extra instruction line, finding
 * every view by its resource name at runtime. Layouts that lack a given id are skipped, so the
 * same code serves both the desktop and the phone variant. After binding the link and QR views, it
 * hides one tip, changes any step text starting with "3." to "2." across the whole view tree, and
 * inserts one tagged text line below the QR image. The QR bitmap is decoded once and kept in a
 * static field for all later binds.
 */
package app.elvolia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;

public final class ShareApp {
    public static final String URL = "https://apk-share.example/app.apk";
    /**
     * Shared by every bind call and both QR views. It stays null when decoding fails, so the next
     * bind tries the asset again.
     */
    private static Bitmap qr;

    private ShareApp() {
    }

    /**
     * Can be called again on the same root: an "3." text already changed to "2." no longer
     * matches, and the inserted line is detected by its tag.
     */
    public static void bind(View root) {
        if (root == null) return;
        String[] urlIds = {"mTvDownloadApkUrl", "mTvPhoneDownloadApkUrl"};
        for (String id : urlIds) {
            View view = find(root, id);
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                text.setText(URL);
                text.setTextColor(0xFFC574FF);
                text.setPaintFlags(text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
        }
        String[] qrIds = {"mImgQrCode", "mImgPhoneQrCode"};
        for (String id : qrIds) {
            View view = find(root, id);
            if (view instanceof ImageView) {
                // Decoding happens only when a QR view actually exists. Any failure is swallowed,
                // which leaves qr null so the layout's own image stays in place.
                if (qr == null) {
                    try (InputStream input = root.getContext().getAssets().open(
                            "wiwyxuper-share-qr.png")) {
                        qr = BitmapFactory.decodeStream(input);
                    } catch (Exception ignored) {
                    }
                }
                if (qr != null) {
                    ImageView image = (ImageView) view;
                    image.setImageBitmap(qr);
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    image.setContentDescription("Descargar WiwyXuper");
                }
            }
        }
        View tipsTwo = find(root, "mTvTipsTwo");
        if (tipsTwo != null) {
            tipsTwo.setVisibility(View.GONE);
        }
        renumber(root);
        addDownloader(root);
    }

    private static void addDownloader(View root) {
        // The tag marks the line added on an earlier bind, so repeated binds never stack
        // duplicates.
        if (root.findViewWithTag("wiwyxuper-downloader-method") != null) {
            return;
        }
        View qrView = find(root, "mImgQrCode");
        if (qrView == null) {
            qrView = find(root, "mImgPhoneQrCode");
        }
        // A LinearLayout parent is required because the line is placed by child index. With any
        // other parent nothing is added.
        if (qrView == null || !(qrView.getParent() instanceof LinearLayout)) return;
        LinearLayout parent = (LinearLayout) qrView.getParent();
        int index = parent.indexOfChild(qrView);
        TextView method = new TextView(root.getContext());
        method.setTag("wiwyxuper-downloader-method");
        method.setText("Método 3 · Downloader: usa el enlace de arriba");
        method.setTextColor(0xFFFFFFFF);
        // Copies the size of the text just above the QR image. getTextSize is in pixels, so the
        // new line matches that label exactly.
        if (index > 0 && parent.getChildAt(index - 1) instanceof TextView) {
            method.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) parent.getChildAt(index - 1)).getTextSize());
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (qrView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            params.leftMargin = ((ViewGroup.MarginLayoutParams) qrView.getLayoutParams())
                    .leftMargin;
        }
        // 12 dp converted to pixels; for example, density 2.75 gives round(33.0) = 33 px.
        params.topMargin = Math.round(root.getResources().getDisplayMetrics().density * 12f);
        parent.addView(method, index + 1, params);
    }

    /**
     * getIdentifier returns 0 when no id of that name exists in the app package; that case maps to
     * null instead of calling findViewById.
     */
    private static View find(View root, String name) {
        int id = root.getResources().getIdentifier(name, "id",
                root.getContext().getPackageName());
        return id == 0 ? null : root.findViewById(id);
    }

    /**
     * Walks the tree depth-first. It matches both the ASCII full stop and the full-width one, and
     * replaces only the first character, so "3．Foo" becomes "2．Foo".
     */
    private static void renumber(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String value = text.getText().toString();
            if (value.matches("^3[.．].*")) {
                text.setText("2" + value.substring(1));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                renumber(group.getChildAt(i));
            }
        }
    }
}
