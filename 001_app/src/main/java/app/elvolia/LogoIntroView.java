/*
 * Renders a five-second animated intro of the app logo, plus a static version of the same logo. A
 * background single-thread executor decodes one image resource once per process. It splits the
 * image into an emblem and a wordmark by scanning pixel rows, and caches the result in a static
 * field that every Scene picks up. LogoIntroView polls until its Scene has artwork and stamps the
 * start time on the first real frame. It then redraws about every 33 ms, tilting the emblem
 * through a Camera matrix over stacked tinted copies while the wordmark fades in flat beneath it.
 */
package app.elvolia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class LogoIntroView extends View {
    /**
     * Length of the intro: onDraw stops scheduling frames once it has passed, and Scene.finished
     * uses it as the end test.
     */
    static final long DURATION_MS = 5000L;

    /**
     * With one worker thread, loads run in submission order, so a Scene queued behind a pending
     * load finds cached already filled when its task runs and does not decode again.
     */
    private static final ExecutorService ART = Executors.newSingleThreadExecutor();
    /**
     * Shared by all Scene instances and written only on the ART thread; volatile so the UI thread
     * sees the finished Artwork.
     */
    private static volatile Artwork cached;

    private final Scene scene;
    private final Camera camera = new Camera();
    private final Matrix perspective = new Matrix();
    private final Matrix shineMatrix = new Matrix();
    private final Paint front = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint glow = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shine = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Seven tinted copies of the emblem are drawn behind it to suggest extruded depth.
     */
    private final Paint[] depth = new Paint[7];
    private final RectF emblemRect = new RectF();
    private final RectF layerRect = new RectF();
    private final RectF textRect = new RectF();
    private RadialGradient halo;
    private LinearGradient highlight;
    /**
     * Set on detach; once true, onDraw draws nothing and schedules no further frames.
     */
    private boolean stopped;

    static View stillLogo(Context context) {
        return stillLogo(context, true);
    }

    static View stillLogo(Context context, boolean splash) {
        return new StillLogo(context, splash);
    }

    LogoIntroView(Context context, Scene scene) {
        super(context);
        this.scene = scene;
        setBackgroundColor(0xFF000000);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        // Moves the virtual camera farther back than its default, which flattens the perspective
        // of the rotations applied in onDraw.
        camera.setLocation(0f, 0f, -18f);
        for (int index = 0; index < depth.length; index++) {
            depth[index] = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            // Layers lighten as the index rises, from rgb(24,7,48) at index 0 to rgb(66,19,138) at
            // index 6; SRC_IN keeps only the emblem's alpha, so each layer is a flat silhouette in
            // its color.
            int color = Color.rgb(24 + index * 7, 7 + index * 2, 48 + index * 15);
            depth[index].setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
        // SRC_ATOP paints the highlight only where the layer already holds emblem pixels, so the
        // sweep stays inside the logo shape.
        shine.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Both gradients depend on the view size, so they are rebuilt here; onDraw assumes a size
        // change has set them before the first frame with artwork.
        halo = new RadialGradient(width / 2f, height * 0.46f, width * 0.34f, new int[]{0x245723A8, 0x0C25215F, 0x00000000}, new float[]{0f, 0.48f, 1f}, Shader.TileMode.CLAMP);
        highlight = new LinearGradient(0f, 0f, width * 0.14f, height * 0.08f, new int[]{0x00000000, 0x55FFFFFF, 0x00000000}, new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
        shine.setShader(highlight);
    }

    /**
     * Smoothstep clamps the input to 0..1 and eases both ends: 0.25 gives 0.0625 * 2.5 = 0.15625,
     * and 0.5 gives 0.5.
     */
    private static float smooth(float value) {
        float clamped = Math.max(0f, Math.min(1f, value));
        return clamped * clamped * (3f - 2f * clamped);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stopped || scene.released) return;
        Artwork art = scene.artwork;
        if (art == null) {
            // Polls for the background load about 30 times a second; after a failure the view
            // stays blank.
            if (!scene.failed) postInvalidateDelayed(33);
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // The clock starts on the first frame that has artwork, not at construction, so decoding
        // time does not eat into the five seconds.
        if (scene.startedAt == 0L) {
            scene.startedAt = now;
            Log.i("WiwyStartup", "native 3D intro started: 5000 ms");
        }
        float elapsed = Math.min(5f, (now - scene.startedAt) / 1000f);
        // assemble rises from 0 to 1 over the first 1.15 s and drives scale, lift and alpha.
        // settle falls from 1 to 0 over 4.35 s and damps every rotation, so the emblem faces front
        // before the intro ends.
        float assemble = smooth(elapsed / 1.15f);
        float settle = 1f - smooth(elapsed / 4.35f);
        // Starts at -22 degrees around Y and wobbles by up to 12 degrees either way while settle
        // shrinks the whole swing.
        float rotateY = (-22f + 12f * (float) Math.sin(elapsed * 1.3f)) * settle;
        float rotateX = 7f * settle;
        // Fits the emblem within 43% of the width and 38% of the height, then grows it from 88% to
        // 100% of that size as it assembles; at 0.575 s assemble is 0.5, giving 94%.
        float emblemScale = (0.88f + 0.12f * assemble) * Math.min(getWidth() * 0.43f / art.emblem.getWidth(), getHeight() * 0.38f / art.emblem.getHeight());
        float emblemWidth = art.emblem.getWidth() * emblemScale;
        float emblemHeight = art.emblem.getHeight() * emblemScale;
        float centerX = getWidth() * 0.5f;
        // The center sits at 43% of the height and starts 2.5% of the height lower, rising as
        // assemble reaches 1.
        float centerY = getHeight() * 0.43f + (1f - assemble) * getHeight() * 0.025f;

        glow.setShader(halo);
        glow.setAlpha(Math.round(255f * assemble));
        canvas.drawRect(0, 0, getWidth(), getHeight(), glow);

        // save/restore leaves the Camera unrotated for the next frame. Because the rotations pivot
        // on the origin, the translation is applied afterwards and emblemRect is built centered on
        // 0,0.
        camera.save();
        camera.rotateX(rotateX);
        camera.rotateY(rotateY);
        camera.rotateZ(-1.1f * settle);
        camera.getMatrix(perspective);
        camera.restore();
        perspective.postTranslate(centerX, centerY);
        emblemRect.set(-emblemWidth / 2f, -emblemHeight / 2f, emblemWidth / 2f, emblemHeight / 2f);

        canvas.save();
        canvas.concat(perspective);
        // The per-layer shift follows the current tilt, so the copies trail opposite the rotation
        // and collapse onto the emblem as settle reaches 0.
        float offsetX = (float) Math.sin(Math.toRadians(rotateY)) * getHeight() * 0.004f;
        float offsetY = (float) Math.sin(Math.toRadians(rotateX)) * getHeight() * 0.004f;
        // Drawn from index 6 down to 0, so the copy with the largest offset is painted first and
        // the front emblem lands on top.
        for (int index = depth.length - 1; index >= 0; index--) {
            layerRect.set(emblemRect);
            layerRect.offset(-offsetX * (index + 1), offsetY * (index + 1));
            depth[index].setAlpha(Math.round(255f * assemble));
            canvas.drawBitmap(art.emblem, null, layerRect, depth[index]);
        }
        front.setAlpha(Math.round(255f * assemble));
        // Between 2 s and 3.65 s the emblem goes into its own layer, so the SRC_ATOP shine
        // composites only against it and not against the halo or the depth copies.
        if (elapsed > 2f && elapsed < 3.65f) {
            int count = canvas.saveLayer(emblemRect, null);
            canvas.drawBitmap(art.emblem, null, emblemRect, front);
            float progress = (elapsed - 2f) / 1.65f;
            // Slides the highlight band from -0.8 to +0.7 emblem widths: progress is 0 at 2 s and
            // 1 at 3.65 s.
            shineMatrix.setTranslate(-emblemWidth * 0.8f + emblemWidth * 1.5f * progress, 0f);
            highlight.setLocalMatrix(shineMatrix);
            canvas.drawRect(emblemRect, shine);
            canvas.restoreToCount(count);
        } else {
            canvas.drawBitmap(art.emblem, null, emblemRect, front);
        }
        canvas.restore();

        // The wordmark fades in from 0.7 s to 1.8 s; it is drawn after the perspective is
        // restored, so it stays flat.
        float textProgress = smooth((elapsed - 0.7f) / 1.1f);
        // Width is the smaller of 42% of the view and 104% of the emblem width; height keeps the
        // wordmark's aspect ratio.
        float textWidth = Math.min(getWidth() * 0.42f, emblemWidth * 1.04f);
        float textHeight = textWidth * art.wordmark.getHeight() / art.wordmark.getWidth();
        // Placed below the emblem's unrotated bottom edge with a gap of 3.6% of the height,
        // starting 1.2% of the height lower and rising as it fades in.
        float textTop = getHeight() * 0.43f + emblemHeight / 2f + getHeight() * 0.036f + (1f - textProgress) * getHeight() * 0.012f;
        textRect.set(centerX - textWidth / 2f, textTop, centerX + textWidth / 2f, textTop + textHeight);
        front.setAlpha(Math.round(255f * textProgress));
        canvas.drawBitmap(art.wordmark, null, textRect, front);

        // Frames stop after the duration, so the last drawn frame remains on screen.
        if (elapsed < DURATION_MS / 1000f) postInvalidateDelayed(33);
    }

    void stopAnimation() {
        stopped = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    /**
     * Unanimated logo: the emblem alone, fitted and centered, or in splash mode the emblem stacked
     * above the wordmark; each instance makes its own Scene, so it reuses the cached artwork or
     * queues a load.
     */
    private static final class StillLogo extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private final RectF bounds = new RectF();
        private final boolean splash;
        private final Scene scene;

        StillLogo(Context context, boolean splash) {
            super(context);
            this.splash = splash;
            this.scene = new Scene(context);
            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Artwork art = scene.artwork;
            if (art == null) {
                // Also checks released, since this view has no stopped flag; detaching ends the
                // polling.
                if (!scene.failed && !scene.released) postInvalidateDelayed(33);
                return;
            }
            if (!splash) {
                float scale = Math.min((float) getWidth() / art.emblem.getWidth(), (float) getHeight() / art.emblem.getHeight());
                float width = art.emblem.getWidth() * scale;
                float height = art.emblem.getHeight() * scale;
                bounds.set((getWidth() - width) / 2f, (getHeight() - height) / 2f, (getWidth() + width) / 2f, (getHeight() + height) / 2f);
                canvas.drawBitmap(art.emblem, null, bounds, paint);
                return;
            }
            // Builds a box as wide as the wider image and as tall as emblem, gap and wordmark
            // together, then scales it to fit. Each image is centered horizontally within the box,
            // and the box is anchored at the view's top-left.
            float naturalWidth = Math.max(art.emblem.getWidth(), art.wordmark.getWidth());
            float gap = art.emblem.getHeight() * 0.025f;
            float naturalHeight = art.emblem.getHeight() + gap + art.wordmark.getHeight();
            float scale = Math.min(getWidth() / naturalWidth, getHeight() / naturalHeight);
            float imageWidth = art.emblem.getWidth() * scale;
            float left = (naturalWidth - art.emblem.getWidth()) * scale / 2f;
            bounds.set(left, 0f, left + imageWidth, art.emblem.getHeight() * scale);
            canvas.drawBitmap(art.emblem, null, bounds, paint);
            float wordLeft = (naturalWidth - art.wordmark.getWidth()) * scale / 2f;
            float wordTop = (art.emblem.getHeight() + gap) * scale;
            bounds.set(wordLeft, wordTop, wordLeft + art.wordmark.getWidth() * scale, wordTop + art.wordmark.getHeight() * scale);
            canvas.drawBitmap(art.wordmark, null, bounds, paint);
        }

        @Override
        protected void onDetachedFromWindow() {
            // Stops any pending poll and makes Scene.finished report true.
            scene.released = true;
            super.onDetachedFromWindow();
        }
    }

    /**
     * Start time, load outcome and detach flag shared between a logo view and whoever checks
     * finished.
     */
    static final class Scene {
        /**
         * Zero means no frame with artwork has been drawn yet; only onDraw writes it, on the UI
         * thread.
         */
        long startedAt;
        volatile boolean failed;
        volatile boolean released;
        /**
         * Picks up the artwork at once when an earlier load has already filled the cache.
         */
        volatile Artwork artwork = cached;

        Scene(Context context) {
            if (artwork == null) {
                // Only the application context is captured by the background task, not the
                // Activity.
                Context app = context.getApplicationContext();
                ART.execute(() -> {
                    try {
                        // A null result (no resource, or no bright content) is not cached, so a
                        // later Scene tries again.
                        if (cached == null) cached = Artwork.load(app);
                        artwork = cached;
                        failed = artwork == null;
                    } catch (RuntimeException exception) {
                        failed = true;
                        Log.w("WiwyStartup", "Logo artwork unavailable", exception);
                    }
                });
            }
        }

        boolean finished() {
            // The time test stays false until the first animated frame has set startedAt.
            return failed || released || startedAt != 0L && SystemClock.elapsedRealtime() - startedAt >= DURATION_MS;
        }
    }

    private static final class Artwork {
        final Bitmap emblem;
        final Bitmap wordmark;

        Artwork(Bitmap emblem, Bitmap wordmark) {
            this.emblem = emblem;
            this.wordmark = wordmark;
        }

        /**
         * Decodes at half size without density scaling and turns brightness into alpha. It then
         * finds the content rows and cuts the image into an emblem above and a wordmark below.
         * Returns null if the resource is absent, cannot be decoded, or is entirely dark.
         */
        static Artwork load(Context context) {
            int id = context.getResources().getIdentifier("wind_bg", "mipmap", context.getPackageName());
            if (id == 0) return null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            options.inSampleSize = 2;
            Bitmap source = BitmapFactory.decodeResource(context.getResources(), id, options);
            if (source == null) return null;
            int width = source.getWidth(), height = source.getHeight();
            int[] pixels = new int[width * height];
            source.getPixels(pixels, 0, width, 0, 0, width, height);
            // The pixels are already copied out, so the decoded bitmap can be freed straight away.
            source.recycle();
            boolean[] hasContent = new boolean[height];
            int top = height, splitEnd = 0;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int color = pixels[y * width + x];
                    // Brightness is the largest color channel; any pixel above 30 marks its row as
                    // content and widens the range top..splitEnd.
                    int luminance = Math.max(Color.red(color), Math.max(Color.green(color), Color.blue(color)));
                    if (luminance > 30) {
                        hasContent[y] = true;
                        top = Math.min(top, y);
                        splitEnd = Math.max(splitEnd, y + 1);
                    }
                    // Turns the dark background transparent while keeping the RGB: brightness 8 or
                    // less gives alpha 0, 18 gives 127, and 28 or more gives 255.
                    int alpha = Math.max(0, Math.min(255, (luminance - 8) * 255 / 20));
                    pixels[y * width + x] = (color & 0xFFFFFF) | (alpha << 24);
                }
            }
            if (top >= splitEnd) return null;
            // Split emblem and wordmark at the longest blank row band in the lower half of the content.
            int split = top + (splitEnd - top) * 3 / 4;
            int gapStart = -1, bestGap = 0;
            // Searches from the middle of the content up to 90% of it, and a blank run counts only
            // once a content row closes it. For example, with top 0 and splitEnd 400 the search
            // covers 200..359, and blank rows 250..269 give a 20-row gap with split 260.
            for (int y = top + (splitEnd - top) / 2; y < splitEnd - (splitEnd - top) / 10; y++) {
                if (!hasContent[y]) {
                    if (gapStart < 0) gapStart = y;
                } else if (gapStart >= 0) {
                    if (y - gapStart > bestGap) {
                        bestGap = y - gapStart;
                        split = (gapStart + y) / 2;
                    }
                    gapStart = -1;
                }
            }
            // The emblem band starts at the image top and the wordmark band ends at its bottom;
            // crop trims each one to its own content.
            Bitmap emblem = crop(pixels, width, height, 0, split);
            Bitmap wordmark = crop(pixels, width, height, split, height);
            Log.i("WiwyStartup", "3D logo artwork " + emblem.getWidth() + "x" + emblem.getHeight() + "; wordmark " + wordmark.getWidth() + "x" + wordmark.getHeight());
            return new Artwork(emblem, wordmark);
        }

        private static Bitmap crop(int[] pixels, int width, int height, int startY, int endY) {
            // Starts with an inverted box so any pixel with alpha over 32 widens it; if none
            // exists, left stays >= right and the method throws.
            int left = width, right = 0, top = endY, bottom = startY;
            for (int y = startY; y < endY; y++) {
                for (int x = 0; x < width; x++) {
                    if (pixels[y * width + x] >>> 24 > 32) {
                        left = Math.min(left, x);
                        right = Math.max(right, x + 1);
                        top = Math.min(top, y);
                        bottom = Math.max(bottom, y + 1);
                    }
                }
            }
            if (left >= right || top >= bottom) throw new IllegalStateException("Empty logo region");
            // Adds a 4-pixel margin, clamped to the image width and to the band, so the two crops
            // never overlap.
            left = Math.max(0, left - 4);
            top = Math.max(startY, top - 4);
            right = Math.min(width, right + 4);
            bottom = Math.min(endY, bottom + 4);
            // The offset top*width+left and the stride width read the sub-rectangle directly from
            // the full pixel array.
            return Bitmap.createBitmap(pixels, top * width + left, width, right - left, bottom - top, Bitmap.Config.ARGB_8888);
        }
    }
}
