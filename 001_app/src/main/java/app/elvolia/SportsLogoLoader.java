/*
 * Loads remote logo images into ImageViews through a memory LruCache, a directory of cached files,
 * and finally HTTP. load tags each view with its URL, shows memory hits at once, and otherwise
 * queues one Job per URL that every view asking for that URL shares. Four worker threads take jobs
 * newest-first, try disk and then network, decode down to about the display size, and post the
 * bitmap to the given Handler. A view's tag decides whether it still wants a result, so views
 * rebound to another URL are skipped. All queue, job, failure and generation state is guarded by
 * lock.
 */
package app.elvolia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class SportsLogoLoader {
    private static final String TAG = "SportsLogoLoader";
    private static final int MAX_PENDING = 48;
    /**
     * 2 << 20 is 2 MiB, the cap on bytes read from the network or from a cached file.
     */
    private static final int MAX_RESPONSE = 2 << 20;
    /**
     * 16 MiB total budget for the cache directory, enforced by trimDisk after each write.
     */
    private static final long DISK_LIMIT = 16L << 20;
    /**
     * Seven days in milliseconds; older cached files are neither read nor kept.
     */
    private static final long MAX_AGE = 7L * 24 * 60 * 60 * 1000;

    private final Object lock = new Object();
    private final ArrayDeque<Job> pending = new ArrayDeque<>();
    /**
     * Maps a URL to its single queued or running Job, so repeated requests for one URL attach to
     * the same job instead of downloading twice.
     */
    private final Map<String, Job> jobs = new LinkedHashMap<>();
    /**
     * Insertion-ordered map of URL to the elapsedRealtime of its last failure, so the first key is
     * the oldest when the map is trimmed to 128 entries.
     */
    private final LinkedHashMap<String, Long> failures = new LinkedHashMap<>();
    private final LruCache<String, Bitmap> memory;
    private final Thread[] workers = new Thread[4];
    private final Handler ui;
    private final File directory;
    private final int imageSize;
    private boolean disposed;
    /**
     * Incremented by pause; any Job stamped with an earlier value is treated as stale by wanted
     * and by the posted UI callback.
     */
    private long generation;
    private int memoryHits;

    SportsLogoLoader(Context context, Handler handler) {
        // 6 << 20 gives a 6 MiB budget measured in bitmap allocation bytes, not entry count.
        memory = new LruCache<String, Bitmap>(6 << 20) {
            @Override protected int sizeOf(String key, Bitmap value) {
                return value.getAllocationByteCount();
            }
        };
        ui = handler;
        directory = new File(context.getCacheDir(), "sports-public-logos-v1");
        // 80 density-independent pixels, never below 80 pixels; for example density 2.75 gives
        // 220.
        imageSize = Math.max(80, Math.round(context.getResources().getDisplayMetrics().density * 80));
        for (int index = 0; index < workers.length; index++) {
            workers[index] = new Thread(this::work, "sports-logo-" + index);
            workers[index].setPriority(Thread.NORM_PRIORITY - 1);
            workers[index].start();
        }
    }

    void load(ImageView view, String url) {
        // The tag is set before any early return, so a null or empty URL still detaches the view
        // from whatever job it was waiting on.
        view.setTag(url == null ? "" : url);
        if (url == null || url.isEmpty()) return;
        synchronized (lock) {
            if (disposed) return;
            Bitmap cached = memory.get(url);
            if (cached != null) {
                view.setImageBitmap(cached);
                if (++memoryHits <= 4 || memoryHits % 25 == 0) {
                    Log.d(TAG, "loaded stage=memory ms=0 hits=" + memoryHits + " queued=" + pending.size());
                }
                return;
            }
            // Pruning first means a job whose views all moved on is cancelled and removed, so the
            // lookup below creates a fresh job rather than reusing a dead one.
            pruneLocked();
            // Skip URLs that failed within the last two seconds.
            Long failedAt = failures.get(url);
            if (failedAt != null && SystemClock.elapsedRealtime() - failedAt < 2000) return;
            Job job = jobs.get(url);
            // New jobs go to the head and a still-queued job is moved back to the head, so the
            // most recent request is served first. A job already taken by a worker is not in
            // pending, so remove returns false and it is not requeued.
            if (job == null) {
                job = new Job(url, generation);
                jobs.put(url, job);
                pending.addFirst(job);
            } else if (pending.remove(job)) pending.addFirst(job);
            boolean attached = false;
            // Avoids adding a second weak reference for a view that asks again for the same URL.
            for (WeakReference<ImageView> reference : job.targets) {
                if (reference.get() == view) { attached = true; break; }
            }
            if (!attached) job.targets.add(new WeakReference<>(view));
            // Drop the oldest requests once the queue grows too long.
            while (pending.size() > MAX_PENDING) {
                Job evicted = pending.removeLast();
                evicted.cancelled = true;
                // The identity check keeps a newer job for the same URL registered if this evicted
                // one was already replaced.
                if (jobs.get(evicted.url) == evicted) jobs.remove(evicted.url);
            }
            lock.notifyAll();
        }
    }

    void pause() {
        synchronized (lock) {
            // Bumping generation makes jobs already held by workers fail wanted and discards their
            // pending UI posts; the memory cache and failure records are kept.
            generation++;
            for (Job job : jobs.values()) {
                job.cancelled = true;
                job.targets.clear();
            }
            jobs.clear();
            pending.clear();
        }
    }

    void dispose() {
        pause();
        synchronized (lock) {
            disposed = true;
            memory.evictAll();
            failures.clear();
            lock.notifyAll();
        }
        // After disposed is set, load returns early and each worker leaves its loop at the next
        // check.
        for (Thread worker : workers) worker.interrupt();
    }

    // Removes targets that were collected or now show another URL, and cancels jobs left without targets.
    private void pruneLocked() {
        Iterator<Job> iterator = jobs.values().iterator();
        while (iterator.hasNext()) {
            Job job = iterator.next();
            Iterator<WeakReference<ImageView>> targetIterator = job.targets.iterator();
            while (targetIterator.hasNext()) {
                ImageView view = targetIterator.next().get();
                if (view == null || !job.url.equals(view.getTag())) targetIterator.remove();
            }
            if (job.targets.isEmpty()) {
                job.cancelled = true;
                pending.remove(job);
                iterator.remove();
            }
        }
    }

    /**
     * Called between every step of a load so cancelled, stale or untargeted work stops as early as
     * possible.
     */
    private boolean wanted(Job job) {
        synchronized (lock) {
            if (disposed || job.cancelled || job.generation != generation) return false;
            for (WeakReference<ImageView> reference : job.targets) {
                ImageView view = reference.get();
                if (view != null && job.url.equals(view.getTag())) return true;
            }
            return false;
        }
    }

    private void work() {
        while (true) {
            Job job;
            synchronized (lock) {
                while (pending.isEmpty() && !disposed) {
                    try {
                        lock.wait();
                    } catch (InterruptedException error) {
                        // An interrupt while not disposed is ignored and the loop waits again.
                        if (disposed) return;
                    }
                }
                if (disposed) return;
                job = pending.removeFirst();
            }
            if (!wanted(job)) {
                // finish still runs for unwanted jobs so they are removed from jobs.
                finish(job, null, false);
                continue;
            }
            long started = SystemClock.elapsedRealtime();
            Bitmap bitmap = null;
            String stage = "disk";
            boolean failed = false;
            try {
                File file = fileFor(job.url);
                byte[] data = readDisk(file);
                // Disk bytes that fail to decode fall through to the network, and a successful
                // download overwrites the file.
                if (data != null && wanted(job)) bitmap = decode(data);
                if (bitmap == null && wanted(job)) {
                    stage = "network";
                    data = download(job);
                    if (data != null && wanted(job)) {
                        bitmap = decode(data);
                        if (bitmap != null) writeDisk(file, data);
                    }
                }
                // Only a job that is still wanted is recorded as failed, so a cancellation never
                // puts its URL into the two-second skip list.
                failed = bitmap == null && wanted(job);
            } catch (Exception error) {
                failed = wanted(job);
            }
            if (bitmap != null && wanted(job)) {
                memory.put(job.url, bitmap);
                int queued;
                synchronized (lock) { queued = pending.size(); }
                Log.d(TAG, "loaded stage=" + stage + " ms="
                        + (SystemClock.elapsedRealtime() - started) + " queued=" + queued);
            }
            if (failed) Log.d(TAG, "miss stage=" + stage + " ms="
                    + (SystemClock.elapsedRealtime() - started));
            finish(job, bitmap, failed);
        }
    }

    /**
     * Removes the job only if it is still the one registered for its URL, and copies targets under
     * lock so the UI callback works on a snapshot. A failure is recorded only for uncancelled
     * jobs; a success clears the URL's failure record.
     */
    private void finish(Job job, Bitmap bitmap, boolean failed) {
        ArrayList<WeakReference<ImageView>> targets;
        synchronized (lock) {
            if (jobs.get(job.url) == job) jobs.remove(job.url);
            targets = new ArrayList<>(job.targets);
            job.targets.clear();
            if (failed && !job.cancelled) {
                failures.remove(job.url);
                failures.put(job.url, SystemClock.elapsedRealtime());
                while (failures.size() > 128) failures.remove(failures.keySet().iterator().next());
            } else if (bitmap != null) failures.remove(job.url);
        }
        if (bitmap == null) return;
        // The posted callback rechecks cancellation and each view's tag, because a view may have
        // been rebound between the post and the run.
        ui.post(() -> {
            synchronized (lock) {
                if (disposed || job.cancelled || generation != job.generation) return;
            }
            int applied = 0;
            for (WeakReference<ImageView> reference : targets) {
                ImageView view = reference.get();
                if (view != null && job.url.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                    applied++;
                }
            }
            if (applied > 0) Log.d(TAG, "displayed totalMs="
                    + (SystemClock.elapsedRealtime() - job.requestedAt) + " targets=" + applied);
        });
    }

    private byte[] download(Job job) throws Exception {
        if (!wanted(job)) return null;
        HttpURLConnection connection = (HttpURLConnection) new URL(job.url).openConnection();
        // Three-second connect and read timeouts bound how long a worker is held by one slow
        // server.
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(3000);
        try {
            if (!wanted(job) || connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            // An unknown length of -1 passes this check, so readLimited still enforces the cap
            // while reading.
            if (connection.getContentLength() > MAX_RESPONSE) return null;
            try (InputStream input = connection.getInputStream()) {
                return readLimited(input, job);
            }
        } finally {
            connection.disconnect();
        }
    }

    // Returns null when the data exceeds MAX_RESPONSE or the job is no longer wanted.
    private byte[] readLimited(InputStream input, Job job) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = input.read(buffer)) != -1) {
            // Checked before writing, so exactly MAX_RESPONSE bytes are allowed. Disk reads pass a
            // null job and skip the cancellation check.
            if (output.size() + count > MAX_RESPONSE || (job != null && !wanted(job))) return null;
            output.write(buffer, 0, count);
        }
        return output.toByteArray();
    }

    /**
     * A bounds-only pass reads the dimensions, then the sample size doubles while the longest edge
     * divided by it exceeds twice imageSize. With imageSize 220 and a 1000x500 logo: 1000 > 440,
     * 500 > 440, 250 <= 440, so the sample size is 4 and the decode is 250x125. That still exceeds
     * 220, so it is scaled by 0.88 to 220x110.
     */
    private Bitmap decode(byte[] data) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
        int largest = Math.max(bounds.outWidth, bounds.outHeight);
        BitmapFactory.Options decoding = new BitmapFactory.Options();
        decoding.inSampleSize = 1;
        while (largest / decoding.inSampleSize > imageSize * 2) decoding.inSampleSize *= 2;
        Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length, decoding);
        if (decoded == null || Math.max(decoded.getWidth(), decoded.getHeight()) <= imageSize) return decoded;
        float ratio = (float) imageSize / Math.max(decoded.getWidth(), decoded.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(decoded,
                Math.max(1, Math.round(decoded.getWidth() * ratio)),
                Math.max(1, Math.round(decoded.getHeight() * ratio)), true);
        // createScaledBitmap may return the same bitmap, which must not be recycled.
        if (scaled != decoded) decoded.recycle();
        return scaled;
    }

    private File fileFor(String url) throws Exception {
        // The SHA-256 of the URL gives a fixed 64-character hex name, so any URL maps to a valid
        // file name.
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(url.getBytes(StandardCharsets.UTF_8));
        StringBuilder name = new StringBuilder(64);
        for (byte part : digest) {
            name.append(String.format(Locale.ROOT, "%02x", part & 255));
        }
        return new File(directory, name + ".img");
    }

    private byte[] readDisk(File file) {
        long age = System.currentTimeMillis() - file.lastModified();
        // A missing file fails isFile. A timestamp in the future gives a negative age and is
        // rejected, along with expired or oversized files.
        if (!file.isFile() || age < 0 || age > MAX_AGE || file.length() > MAX_RESPONSE) return null;
        try (InputStream input = new FileInputStream(file)) {
            return readLimited(input, null);
        } catch (Exception error) {
            return null;
        }
    }

    /**
     * Synchronized on the instance, separately from lock, so writes and trims from different
     * workers run one at a time. Writing to a temporary file and renaming means readers never see
     * a partial image.
     */
    private synchronized void writeDisk(File file, byte[] data) {
        File temporary = new File(file.getPath() + ".tmp");
        try {
            if (!directory.isDirectory() && !directory.mkdirs()) return;
            try (FileOutputStream output = new FileOutputStream(temporary)) {
                output.write(data);
            }
            if (!temporary.renameTo(file)) temporary.delete();
            trimDisk();
        } catch (Exception error) {
            temporary.delete();
        }
    }

    // Deletes the oldest files while over DISK_LIMIT, and any file older than MAX_AGE.
    private synchronized void trimDisk() {
        long now = System.currentTimeMillis();
        File[] files = directory.listFiles();
        if (files == null) return;
        // Sorted oldest first, so files expire in order and size overflow is relieved by deleting
        // the oldest. For example, a total of 17 MiB whose oldest file is 1.5 MiB drops to 15.5
        // MiB, after which only expired files are deleted.
        Arrays.sort(files, (left, right) -> Long.compare(left.lastModified(), right.lastModified()));
        long total = 0;
        for (File file : files) total += file.length();
        for (File file : files) {
            if (total <= DISK_LIMIT && now - file.lastModified() <= MAX_AGE) continue;
            long length = file.length();
            if (file.delete()) total -= length;
        }
    }

    /**
     * One load of one URL on behalf of the views in targets. targets is touched only under lock,
     * and requestedAt measures the total time until display.
     */
    private static final class Job {
        final String url;
        final long generation;
        final long requestedAt = SystemClock.elapsedRealtime();
        final ArrayList<WeakReference<ImageView>> targets = new ArrayList<>();
        volatile boolean cancelled;
        Job(String url, long generation) { this.url = url; this.generation = generation; }
    }
}
