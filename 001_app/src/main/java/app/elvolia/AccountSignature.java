/*
 * Shows a signature inside a text view. A bundled PNG is cropped, turned into an alpha mask, drawn
 * as a white inline image span sized from the text size, and then faded and scaled in. If the
 * image cannot be loaded, plain fallback text is shown instead.
 */
package app.elvolia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public final class AccountSignature {
    private AccountSignature() {
    }

    public static void show(TextView target) {
        CharSequence currentText = target.getText();
        // If the text already holds an image span, the signature is in place, so the call returns
        // without reloading the asset or restarting the animation.
        if (currentText instanceof Spanned) {
            Spanned spanned = (Spanned) currentText;
            if (spanned.getSpans(0, currentText.length(), ImageSpan.class).length != 0) {
                return;
            }
        }

        Bitmap signature = loadSignature(target.getContext());
        if (signature == null) {
            target.setText("By Lorvane");
            return;
        }

        BitmapDrawable drawable = new BitmapDrawable(target.getResources(), signature);
        // Keep the drawn signature white.
        drawable.setTint(Color.WHITE);
        drawable.setFilterBitmap(true);
        // Width is six times the text size and height keeps the mask's 544 by 292 proportions;
        // with a 40 px text size the image is 240 by 129 (240 × 292 / 544 ≈ 128.8, rounded).
        int width = Math.round(target.getTextSize() * 6.0f);
        int height = Math.round((float) width * signature.getHeight() / signature.getWidth());
        drawable.setBounds(0, 0, width, height);

        SpannableString spannable = new SpannableString("\uFFFC");
        spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        target.setText(spannable);
        target.setContentDescription("By Lorvane");
        target.animate().cancel();
        target.setAlpha(0f);
        target.setScaleX(0.58f);
        target.setScaleY(0.58f);
        target.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(650)
                .start();
    }

    private static Bitmap loadSignature(Context context) {
        try (InputStream stream = context.getAssets()
                .open("header/lorvane-graffiti-source.png")) {
            Bitmap source = BitmapFactory.decodeStream(stream);
            if (source == null) {
                return null;
            }
            // The crop is 544 by 292 pixels, and the array holds exactly that area, one row per
            // crop width.
            Rect crop = new Rect(48, 42, 592, 334);
            int width = crop.width();
            int height = crop.height();
            int[] pixels = new int[width * height];
            source.getPixels(pixels, 0, width, crop.left, crop.top, width, height);
            source.recycle();
            for (int index = 0; index < pixels.length; index++) {
                // Only the low byte, the blue channel, is read. A value of 250 or more gives alpha
                // 0, 12 or less gives 255, and 131 gives 119 × 255 / 238 = 127, so darker source
                // pixels become more opaque white.
                int channel = pixels[index] & 0xFF;
                int alpha = Math.min(255, Math.max(0, (250 - channel) * 255 / 238));
                pixels[index] = (alpha << 24) | 0x00FFFFFF;
            }
            Bitmap cropped = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            // Extracting the alpha keeps only the coverage, which the drawable's tint fills with
            // white; the intermediate ARGB bitmap is recycled right after.
            Bitmap alphaMask = cropped.extractAlpha();
            cropped.recycle();
            return alphaMask;
        } catch (IOException | RuntimeException error) {
            Log.w("LorvaneProfile", "Signature unavailable", error);
            return null;
        }
    }
}
