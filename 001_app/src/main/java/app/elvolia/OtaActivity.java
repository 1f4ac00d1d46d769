/*
 * Runs a one-screen update flow in which a single action button moves through three stages: check
 * for a release, download it, then hand the verified file to the system installer. Network and
 * file work runs on one background thread, so a check and a download never overlap. Every result
 * comes back to the main thread through ui(), which drops it once the screen is finishing,
 * destroyed or cancelled. The fields release and verifiedApk record how far the flow has reached
 * and decide what the next press does, while busy blocks presses while work is in flight.
 */
package app.elvolia;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class OtaActivity extends Activity {
    /**
     * One worker thread, so queued tasks run strictly one after another; onDestroy shuts it down.
     */
    private final ExecutorService work = Executors.newSingleThreadExecutor();
    /**
     * Set only in onDestroy; ui() checks it to drop late callbacks, and it is also handed to the
     * download so that can stop early.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private TextView status, details;
    private ProgressBar progress;
    private Button action;
    /**
     * Non-null once a check found a newer release that fits this Android version; it routes the
     * next press to download().
     */
    private OtaRelease release;
    /**
     * File returned by a successful download; once set, presses go to install() instead of
     * downloading or checking again.
     */
    private File verifiedApk;
    /**
     * True from the start of check() or download() until its result is handled on the main thread;
     * the click handler ignores presses while it is set.
     */
    private boolean busy;

    @Override public void onCreate(Bundle saved) {
        super.onCreate(saved);
        getWindow().setBackgroundDrawableResource(android.R.color.black);
        LinearLayout root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(64), dp(24), dp(64), dp(24)); root.setGravity(Gravity.CENTER); root.setBackgroundColor(Color.rgb(11, 11, 15));

        LinearLayout logoBox = new LinearLayout(this); logoBox.setOrientation(LinearLayout.VERTICAL);
        logoBox.setGravity(Gravity.CENTER);
        logoBox.addView(LogoIntroView.stillLogo(this, false), new LinearLayout.LayoutParams(dp(220), dp(128)));
        TextView title = text("Actualizaciones", 28); title.setPadding(0, dp(8), 0, dp(10));
        logoBox.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = dp(6);
        root.addView(logoBox, lp);
        details = text("", 18); root.addView(details);
        status = text("", 18); root.addView(status);
        // Max 100 lets the percentage reported by the download be set directly as progress.
        progress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal); progress.setMax(100);
        progress.setProgressTintList(ColorStateList.valueOf(0xFFB954ED));
        root.addView(progress, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(12)));
        LinearLayout row = new LinearLayout(this); row.setGravity(Gravity.CENTER); row.setPadding(0, dp(20), 0, 0);
        action = button("Buscar actualización"); action.setOnClickListener(v -> {
            // Picks the stage from the state fields, most advanced first: install a verified file,
            // else download a known release, else check again.
            if (busy) return;
            if (verifiedApk != null) install(); else if (release != null) download(); else check();
        });
        row.addView(action);
        Button back = button("Volver"); back.setOnClickListener(v -> finish()); row.addView(back);
        root.addView(row);
        TextView foot = text("GitHub · APKv5\nLas actualizaciones conservan tus datos. Android solicitará confirmar la instalación.", 15);
        foot.setTextColor(0xFFAAA3B5); root.addView(foot);
        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(true); scroll.setVerticalScrollBarEnabled(false); scroll.setBackgroundColor(Color.rgb(11, 11, 15));
        // fillViewport stretches root to at least the visible height, so its centered gravity
        // still applies on tall screens while short screens can scroll.
        scroll.addView(root, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        setContentView(scroll);
        action.requestFocus();
        // A check starts as soon as the screen is built, without waiting for a press.
        check();
    }

    /**
     * Shared factory for centered white labels; setTextSize treats sp as scaled pixels.
     */
    private TextView text(String s, int sp) { TextView t = new TextView(this); t.setText(s); t.setTextSize(sp); t.setTextColor(Color.WHITE); t.setGravity(Gravity.CENTER); t.setPadding(0, dp(10), 0, dp(10)); return t; }
    private Button button(String s) {
        Button b = new Button(this); b.setText(s); b.setAllCaps(false); b.setTextSize(17); b.setTextColor(Color.WHITE);
        b.setPadding(dp(20), dp(10), dp(20), dp(10));
        // The first matching state wins, so the catch-all empty state must be added after the
        // focused and pressed ones or it would hide them.
        StateListDrawable states = new StateListDrawable();
        GradientDrawable focus = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFF683BE8, 0xFFC31534});
        focus.setCornerRadius(dp(8));
        GradientDrawable normal = new GradientDrawable(); normal.setColor(0xFF26222F); normal.setCornerRadius(dp(8));
        states.addState(new int[]{android.R.attr.state_focused}, focus);
        states.addState(new int[]{android.R.attr.state_pressed}, focus);
        states.addState(new int[0], normal);
        b.setBackground(states);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp(52));
        p.setMargins(dp(9), 0, dp(9), dp(16)); b.setLayoutParams(p); return b;
    }
    /**
     * Converts density-independent pixels to pixels with rounding; for example, 64 dp at density
     * 2.0 gives 128 px.
     */
    private int dp(int v) { return Math.round(v * getResources().getDisplayMetrics().density); }
    /**
     * Posts r to the main thread but skips it if the activity is finishing or destroyed or
     * cancelled is set, so late background results never touch a dead screen.
     */
    private void ui(Runnable r) { runOnUiThread(() -> { if (!isFinishing() && !isDestroyed() && !cancelled.get()) r.run(); }); }
    /**
     * Busy disables the button and makes the bar indeterminate; download() switches the bar back
     * to determinate right after calling this.
     */
    private void setBusy(boolean value) { busy = value; action.setEnabled(!value); progress.setIndeterminate(value); }

    /**
     * Queries the latest release on the worker thread, then shows the installed version on the
     * main thread and chooses the next label: download when the release is newer and fits this
     * device, otherwise check again.
     */
    private void check() {
        setBusy(true); status.setText("Buscando actualizaciones…"); details.setText("");
        work.execute(() -> {
            try {
                // The installed version is read on the worker thread before the fetch; a zero
                // reading is retried once on the main thread below.
                int installed = OtaUpdater.installed(this);
                OtaRelease latest = OtaUpdater.fetch();
                // The fetched result is stored before the screen is updated, including when it is
                // null.
                OtaUpdater.remember(this, latest);
                ui(() -> {
                    int current = installed;
                    setBusy(false); progress.setProgress(0);
                    // Failures of the retry are ignored, and the value then shown is zero.
                    if (current == 0) try { current = OtaUpdater.installed(this); } catch (Exception ignored) { }
                    details.setText("Versión instalada: " + current);
                    if (latest == null) {
                        status.setText("Aún no hay una OTA de APKv5 publicada en GitHub.");
                        action.setText("Volver a comprobar");
                    } else if (latest.isNewer(current, Build.VERSION.SDK_INT)) {
                        // Keeping latest in release is what sends the next press to download().
                        release = latest; status.setText("Actualización disponible.\n\nMejoras de rendimiento y estabilidad."); action.setText("Descargar actualización");
                    } else {
                        // isNewer failed here, so a higher version code means only minSdk blocked
                        // it; for example, versionCode 12, installed 10, minSdk 30 on SDK 28 gives
                        // the newer-Android message.
                        status.setText(latest.versionCode > current ? "Esta versión requiere una versión de Android más reciente." : "WiwyXuper está actualizada.");
                        action.setText("Volver a comprobar");
                    }
                    action.requestFocus();
                });
            } catch (FileNotFoundException e) {
                // A FileNotFoundException from the worker is treated as no published release, so
                // the screen shows the installed version and the no-release message.
                ui(() -> {
                    setBusy(false); progress.setProgress(0);
                    OtaRelease latest = null;
                    int installed = 0; if (installed == 0) try { installed = OtaUpdater.installed(this); } catch (Exception ignored) { }
                    details.setText("Versión instalada: " + installed);
                    if (latest == null) {
                        status.setText("Aún no hay una OTA de APKv5 publicada en GitHub.");
                        action.setText("Volver a comprobar");
                    } else if (latest.isNewer(installed, Build.VERSION.SDK_INT)) {
                        release = null; status.setText("Actualización disponible.\n\nMejoras de rendimiento y estabilidad."); action.setText("Descargar actualización");
                    } else {
                        status.setText(latest.versionCode > installed ? "Esta versión requiere una versión de Android más reciente." : "WiwyXuper está actualizada.");
                        action.setText("Volver a comprobar");
                    }
                    action.requestFocus();
                });
            } catch (Exception ignored) {
                // Any other failure leaves release and verifiedApk unchanged and only offers a
                // retry of the check.
                ui(() -> { setBusy(false); status.setText("No se pudo consultar la actualización. Revisa tu conexión e inténtalo otra vez."); action.setText("Reintentar"); action.requestFocus(); });
            }
        });
    }

    /**
     * Downloads the chosen release on the worker thread, passing cancelled so that leaving the
     * screen can stop it, and reports percentages back through ui().
     */
    private void download() {
        setBusy(true); progress.setIndeterminate(false); progress.setProgress(0); status.setText("Descargando actualización…");
        work.execute(() -> {
            try {
                // The progress callback runs off the main thread, so each value is posted through
                // ui() before any view is touched.
                File file = OtaUpdater.download(this, release, cancelled, p -> ui(() -> { progress.setProgress(p); status.setText("Descargando actualización… " + p + " %"); }));
                ui(() -> {
                    // verifiedApk is set only here, after download returned a file without
                    // throwing, and that is what unlocks install() on the next press.
                    verifiedApk = file; setBusy(false); progress.setProgress(100);
                    status.setText("Descarga verificada. Lista para instalar.");
                    action.setText("Instalar actualización"); action.requestFocus();
                });
            } catch (Exception ignored) {
                // On failure verifiedApk stays null and release stays set, so the next press
                // retries the download rather than the check.
                ui(() -> { setBusy(false); status.setText("No se pudo completar o verificar la descarga. Puedes reintentar."); action.setText("Reintentar descarga"); });
            }
        });
    }

    /**
     * Opens the system installer for verifiedApk through a content URI. On API 26 and later,
     * without the install-unknown-apps grant, it opens that settings page for this package
     * instead, and the user must press again. Devices reporting the checked system feature skip
     * that check and go to installOnFireTv.
     */
    private void install() {
        try {
            boolean fireTv = getPackageManager().hasSystemFeature("amazon.hardware.fire_tv");
            if (!fireTv && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()) {
                status.setText("Autoriza a WiwyXuper para instalar aplicaciones. Después vuelve y pulsa Instalar actualización.");
                startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName())));
                return;
            }
            // Content URI for the downloaded APK from the app's FileProvider
            Uri uri = (Uri) Class.forName("androidx.core.content.FileProvider")
                    .getMethod("getUriForFile", Context.class, String.class, File.class)
                    .invoke(null, this, "com.xuper.wiwyxuper.downloadFileProvider", verifiedApk);
            // Both install paths use the URI built above; if the runtime lookup or call fails,
            // control goes to the catch with the installer message.
            if (fireTv) {
                installOnFireTv(uri);
                return;
            }
            // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI, and
            // EXTRA_RETURN_RESULT false asks for no result back.
            Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE)
                    .setDataAndType(uri, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .putExtra(Intent.EXTRA_RETURN_RESULT, false);
            // The URI is also placed in ClipData, which the read-grant flag covers as well as the
            // data URI.
            install.setClipData(ClipData.newRawUri("WiwyXuper", uri));
            startActivity(install);
        } catch (Exception ignored) {
            // Any failure here, including a null verifiedApk, only updates the status; verifiedApk
            // is kept, so the next press tries again.
            status.setText("No se pudo abrir el instalador. Revisa el permiso de instalación e inténtalo de nuevo.");
        }
    }

    /**
     * Tries ACTION_VIEW first, then ACTION_INSTALL_PACKAGE, stopping at the first that starts. The
     * manual settings hint appears only when both throw ActivityNotFoundException or
     * SecurityException.
     */
    private void installOnFireTv(Uri uri) {
        // The loop variable action hides the button field inside the loop; the field is used again
        // after the loop.
        for (String action : new String[]{Intent.ACTION_VIEW, Intent.ACTION_INSTALL_PACKAGE}) {
            Intent install = new Intent(action)
                    .setDataAndType(uri, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .putExtra(Intent.EXTRA_RETURN_RESULT, false);
            install.setClipData(ClipData.newRawUri("WiwyXuper", uri));
            try {
                // The hint is set before startActivity so it is already on screen when the user
                // returns.
                status.setText("Abriendo el instalador de Fire TV…\n"
                        + "Si solicita permiso, autoriza a WiwyXuper para instalar aplicaciones. "
                        + "Después vuelve y pulsa Instalar actualización.");
                startActivity(install);
                return;
            } catch (ActivityNotFoundException | SecurityException ignored) { }
        }
        status.setText("Fire TV no permitió abrir el instalador. Revisa Configuración → Mi Fire TV → Opciones para desarrolladores → Instalar apps desconocidas → WiwyXuper. Actívalo y vuelve a pulsar Instalar actualización.");
        action.requestFocus();
    }
    /**
     * cancelled is set before the worker is interrupted, so posted callbacks and the running
     * download both see it; shutdownNow also drops queued tasks.
     */
    @Override protected void onDestroy() { cancelled.set(true); work.shutdownNow(); super.onDestroy(); }
}
