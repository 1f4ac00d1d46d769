package app.elvolia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import standin.OtaReleaseStandIn;
import standin.StandIns;

/**
 * The update flow (OtaActivity, OtaUpdater) against the release stand-in on loopback, reached by the real host name.
 * The installed app (versionCode 1 from the manifest) carries the signer of the release APK in stubs/data/ota.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMappedApkData.class)
public class OtaUpdateTest {
    private static final File APK = new File(StandIns.stubs(), "data/ota/WiwyXuper-2.apk");
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private StandIns server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = StandIns.start().serve(new OtaReleaseStandIn(folder.getRoot()), OtaReleaseStandIn.HOSTS);
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.signatures = new Signature[] {new Signature(signer(APK))};
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void noUpdateWhenTheVersionsMatch() throws Exception {
        publish(1, Files.readAllBytes(APK.toPath()));
        OtaActivity screen = Robolectric.buildActivity(OtaActivity.class).setup().get();
        await(() -> text(screen, "WiwyXuper está actualizada."));
        assertTrue(text(screen, "Versión instalada: 1"));
        assertTrue(text(screen, "Volver a comprobar"));
    }

    @Test
    public void withNoPublishedReleaseTheCheckEndsSayingSo() throws Exception {
        OtaActivity screen = Robolectric.buildActivity(OtaActivity.class).setup().get();
        await(() -> text(screen, "Aún no hay una OTA de APKv5 publicada en GitHub."));
        assertTrue(text(screen, "Versión instalada: 1"));
    }

    @Test
    public void anUpdateIsFoundDownloadedVerifiedAndHandedToTheInstaller() throws Exception {
        byte[] apk = Files.readAllBytes(APK.toPath());
        publish(2, apk);
        OtaActivity screen = Robolectric.buildActivity(OtaActivity.class).setup().get();
        await(() -> text(screen, "Descargar actualización"));
        press(screen);
        await(() -> text(screen, "Descarga verificada. Lista para instalar."));
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        press(screen);

        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = install.getData();
        assertEquals("com.xuper.wiwyxuper.downloadFileProvider", uri.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(apk, in.readAllBytes());
        }
    }

    @Test
    public void aDownloadWhoseChecksumDoesNotMatchIsRefused() throws Exception {
        byte[] apk = Files.readAllBytes(APK.toPath());
        publish(2, apk);
        OtaActivity screen = Robolectric.buildActivity(OtaActivity.class).setup().get();
        await(() -> text(screen, "Descargar actualización"));
        // the file on the server changes after the manifest was read: same size, and a byte that no signature
        // covers (the end of the APK signing block's padding), so only the checksum tells it apart
        apk[new String(apk, StandardCharsets.ISO_8859_1).indexOf("APK Sig Block 42") - 9] ^= 1;
        Files.write(new File(folder.getRoot(), "WiwyXuper-2.apk").toPath(), apk);
        press(screen);
        await(() -> text(screen, "No se pudo completar o verificar la descarga. Puedes reintentar."));
        assertTrue(text(screen, "Reintentar descarga"));
        String[] left = new File(app.getCacheDir(), "wiwyxuper-ota").list();
        assertEquals(0, left == null ? 0 : left.length);
    }

    @Test
    public void aReleaseSignedByAnotherKeyIsRefused() throws Exception {
        publish(2, Files.readAllBytes(APK.toPath()));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0a0b0c")};
        OtaActivity screen = Robolectric.buildActivity(OtaActivity.class).setup().get();
        await(() -> text(screen, "Descargar actualización"));
        press(screen);
        await(() -> text(screen, "No se pudo completar o verificar la descarga. Puedes reintentar."));
        assertFalse(new File(app.getCacheDir(), "wiwyxuper-ota/update.apk").exists());
    }

    @Test
    public void theAutomaticCheckRunsOnceEveryThreeDaysAndBadgesTheBell() throws Exception {
        publish(2, Files.readAllBytes(APK.toPath()));
        SharedPreferences ota = app.getSharedPreferences("wiwyxuper_ota", Context.MODE_PRIVATE);
        long yesterday = System.currentTimeMillis() - Duration.ofDays(1).toMillis();
        ota.edit().putLong("daily_auto_attempt", yesterday).commit();

        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).create();
        FrameLayout bar = new FrameLayout(host.get());
        View bell = new View(host.get());
        bell.setId(com.xuper.wiwyxuper.R.id.mImgMessage);
        bar.addView(bell);
        host.get().setContentView(bar);
        host.start().resume().visible().windowFocusChanged(true);
        // attached to a resumed activity (as StartupLoading attaches it), it checks as a resume would
        OtaUpdater.attach(host.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        // an attempt a day ago is not due: the check waits for its next slot instead of fetching
        long wait = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
        assertTrue(wait > Duration.ofHours(23).toMillis());
        assertEquals(yesterday, ota.getLong("daily_auto_attempt", 0));
        assertNull(bar.findViewWithTag("wiwyxuper_ota_badge"));

        long fourDaysAgo = System.currentTimeMillis() - Duration.ofDays(4).toMillis();
        ota.edit().putLong("daily_auto_attempt", fourDaysAgo).commit();
        host.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        await(() -> bar.findViewWithTag("wiwyxuper_ota_badge") != null);
        assertEquals(View.VISIBLE, bar.findViewWithTag("wiwyxuper_ota_badge").getVisibility());
        assertEquals("Notificaciones. Actualización de WiwyXuper disponible", bell.getContentDescription());
        assertTrue(ota.getLong("daily_auto_attempt", 0) > fourDaysAgo);
        assertEquals(2, ota.getInt("available_version", 0));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(offer);
        assertTrue(offer.isShowing());
        assertTrue(OtaUpdater.bellClicked(host.get()));
    }

    @Test
    public void theNextAttemptIsAtTwoOClockThreeDaysAfterTheLastAttemptsSlot() {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        long day = Duration.ofDays(1).toMillis(), hour = Duration.ofHours(1).toMillis();
        long midnight = 1_772_323_200_000L; // 2026-03-01T00:00Z
        assertTrue(OtaDailySchedule.isDue(midnight, 0, utc));
        // 03:00 belongs to that day's 02:00 slot: due three days later at 02:00
        long three = midnight + 3 * hour;
        assertFalse(OtaDailySchedule.isDue(midnight + 3 * day + 2 * hour - 1, three, utc));
        assertTrue(OtaDailySchedule.isDue(midnight + 3 * day + 2 * hour, three, utc));
        // 01:30 belongs to the previous day's slot: due two days later at 02:00
        long earlyMorning = midnight + 90 * 60_000L;
        assertEquals(2 * day + hour / 2, OtaDailySchedule.delayUntilNext(earlyMorning, earlyMorning, utc));
    }

    /** Puts a release of the given versionCode with these APK bytes in the stand-in's folder. */
    private void publish(int versionCode, byte[] apk) throws Exception {
        Files.write(new File(folder.getRoot(), "WiwyXuper-2.apk").toPath(), apk);
        String release = new String(Files.readAllBytes(new File(StandIns.stubs(), "data/ota/release.json").toPath()));
        Files.write(new File(folder.getRoot(), "release.json").toPath(),
                release.replace("\"versionCode\": 2", "\"versionCode\": " + versionCode).getBytes());
    }

    /** The certificate that signed an APK (its JAR signature). */
    private static byte[] signer(File apk) throws Exception {
        try (JarFile jar = new JarFile(apk, true)) {
            for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                JarEntry entry = entries.nextElement();
                if (entry.getName().startsWith("META-INF/")) continue;
                try (InputStream in = jar.getInputStream(entry)) {
                    in.readAllBytes();
                }
                return entry.getCertificates()[0].getEncoded();
            }
        }
        throw new AssertionError("unsigned " + apk);
    }

    private static void press(OtaActivity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        for (View view : views(screen.getWindow().getDecorView())) {
            if (view instanceof Button && view.isEnabled() && !"Volver".equals(((Button) view).getText().toString())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no action button");
    }

    private static boolean text(Activity screen, String text) {
        for (View view : views(screen.getWindow().getDecorView())) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        }
        return false;
    }

    private static java.util.List<View> views(View root) {
        java.util.List<View> all = new java.util.ArrayList<>();
        all.add(root);
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) all.get(i);
                for (int j = 0; j < group.getChildCount(); j++) all.add(group.getChildAt(j));
            }
        }
        return all;
    }

    /** Runs the main looper until the background work has posted what the condition waits for. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
