/*
 * The start command of both apps: starts an activity the way Android would, under Robolectric (the Android host
 * on these machines). It takes the activity named by -Dactivity=..., else the manifest's MAIN/LAUNCHER entry, lets
 * the main looper run for -Dseconds (default 5), follows activities the app starts itself, prints the text of the
 * visible views and writes a screenshot to target/screen.png. It creates the manifest's content providers first, as
 * Android does at process start. -Dkeys=DPAD_DOWN*7,DPAD_CENTER then presses those keys (KeyEvent names without
 * KEYCODE_, *N repeats; any other word is typed as text) on the activity in front, or its dialog in front of it, and
 * lets it run -Dseconds again; ";" separates rounds of keys, each followed by that run (a round after the app has
 * left, its last screen finished, starts it again first, in the same process). It keeps the back stack as Android
 * does: a screen that opens another is paused and stopped; a finished one is destroyed, and the one below it comes
 * back to the front. The front screen's showing dialog and the
 * latest toast are printed too, and the dialog drawn over the screenshot. -Daway=6 then sends the front activity
 * to the background (paused, stopped) for that many minutes of the device's clock, brings it back to the front and
 * lets it run -Dseconds again. The stand-ins of the outside servers
 * (stubs/servers/standin) answer on loopback meanwhile. -Dqualifiers picks a device configuration
 * (e.g. "television" or "w411dp-h891dp"). It is run by the README's start command, not by the test suite.
 */
package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUIModeManager;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// the Application is made at the first getApplication(), after the device configuration is set
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Start {
    @Test
    public void start() throws Exception {
        try (standin.StandIns servers = standin.StandIns.startAll()) {
            run();
        }
    }

    private void run() throws Exception {
        String qualifiers = System.getProperty("qualifiers", "");
        if (qualifiers.contains("television")) {
            // A TV reports its UI mode through UiModeManager too (a mode all its instances share); set it before
            // the app's start can ask.
            new ShadowUIModeManager().setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        }
        if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
        Context context = RuntimeEnvironment.getApplication();
        installProviders(context);
        host(context);
        String name = System.getProperty("activity", "");
        Intent intent = name.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent(Intent.ACTION_MAIN).setClassName(context, name);
        // -Dextras=l.match_id=1001;i.sport_type=1 puts extras on it, in Intent.parseUri's form (s. i. l. B. and so on)
        String extras = System.getProperty("extras", "");
        if (!extras.isEmpty()) intent.putExtras(Intent.parseUri("#Intent;" + extras + ";end", 0));
        launch(intent);
        Activity activity = settle(context);
        // rounds of keys (";" between them), each followed by -Dseconds of running
        for (String round : System.getProperty("keys", "").split(";")) {
            if (round.trim().isEmpty()) continue;
            // the app has left (Back finished its last screen): started again, as from the launcher, in this process
            if (stack.isEmpty()) {
                launch(intent);
                activity = settle(context);
            }
            for (String key : round.split(",")) {
                String[] press = key.trim().split("\\*");
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + press[0]);
                for (int i = 0; i < (press.length > 1 ? Integer.parseInt(press[1]) : 1); i++) {
                    // Through the view root of the window in front (a dialog's, if one shows), as the system
                    // hands keys over (focus moves too), at the time they happen; a name that is no key is typed.
                    android.view.ViewRootImpl window = (dialog(activity) != null ? dialog(activity).getWindow()
                            : activity.getWindow()).getDecorView().getViewRootImpl();
                    if (!window.getView().hasWindowFocus()) window.windowFocusChanged(true); // a dialog's, shown
                    // Robolectric's activity tells no focus of its own (getCurrentFocus): it gets its window's
                    shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
                    long now = SystemClock.uptimeMillis();
                    if (code == KeyEvent.KEYCODE_UNKNOWN) {
                        window.dispatchInputEvent(new KeyEvent(now, key.trim(), KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
                    } else {
                        window.dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
                        window.dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
                    }
                    ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                }
            }
            activity = settle(context);
        }
        long away = Long.getLong("away", 0);
        if (away > 0 && !stack.isEmpty()) {
            stack.peekLast().pause().stop();
            ShadowLooper.idleMainLooper(away, java.util.concurrent.TimeUnit.MINUTES);
            stack.peekLast().restart().resume().windowFocusChanged(true);
            activity = settle(context);
        }
        ShadowLooper.idleMainLooper(Duration.ofMillis(100).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = dialog(activity);
        if (dialog != null) {
            // the dialog's window over the activity's, dimmed and placed as the window manager does
            View front = dialog.getWindow().getDecorView();
            WindowManager.LayoutParams at = dialog.getWindow().getAttributes();
            System.out.println("== dialog");
            print(front);
            if ((at.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor((int) (at.dimAmount * 255) << 24);
            }
            Rect place = new Rect();
            Gravity.apply(at.gravity, front.getWidth(), front.getHeight(),
                    new Rect(0, 0, root.getWidth(), root.getHeight()), at.x, at.y, place);
            canvas.translate(place.left, place.top);
            front.draw(canvas);
        }
        if (ShadowToast.getLatestToast() != null) System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        String file = System.getProperty("screenshot", "target/screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file);
    }

    /** The dialog in front of the activity, if one of its own (or one of no activity) shows. */
    private static Dialog dialog(Activity activity) {
        Dialog front = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialog.isShowing() && (owner == activity || !(owner instanceof Activity))) front = dialog;
        }
        return front;
    }

    /**
     * The host's parts that Robolectric lacks: 001_app's engines get class loaders over the stand-ins' classes
     * (a dex archive cannot be loaded here), the installed app carries the OTA release's signer, and the device
     * has a speech recognizer and lets the app install packages.
     */
    private static void host(Context context) throws Exception {
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "com.google.android.googlequicksearchbox";
        recognizer.activityInfo.name = "VoiceSearchActivity";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true); // "install unknown apps" allowed
        Class<?> engine;
        try {
            engine = Class.forName("app.elvolia.RbPlaybackEngine");
        } catch (ClassNotFoundException otherModule) {
            return;
        }
        for (String[] loader : new String[][] {{"loader", "target/rbtv-exo"}, {"media3Loader", "target/rqtv-media3"}}) {
            java.lang.reflect.Field field = engine.getDeclaredField(loader[0]);
            field.setAccessible(true);
            field.set(null, new java.net.URLClassLoader(
                    new java.net.URL[] {new java.io.File(loader[1]).toURI().toURL()}, Start.class.getClassLoader()));
        }
        // the release's signer, as the archive check reads it with the mapped-APK shadow (named by
        // 001_app/src/test/resources/start/robolectric.properties)
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                context.getPackageManager().getPackageArchiveInfo(new java.io.File(standin.StandIns.stubs(),
                        "data/ota/WiwyXuper-2.apk").getPath(), PackageManager.GET_SIGNATURES).signatures;
    }

    /** Android creates the manifest's content providers when the process starts; Robolectric leaves it to us. */
    @SuppressWarnings("unchecked")
    private static void installProviders(Context context) throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
        if (info.providers == null) return;
        for (ProviderInfo provider : info.providers) {
            try {
                Robolectric.buildContentProvider(
                        (Class<? extends ContentProvider>) Class.forName(provider.name)).create(provider);
            } catch (ClassNotFoundException outOfTheBuild) {
                System.out.println("== provider not built yet: " + provider.name);
            }
        }
    }

    /**
     * Runs the main looper for -Dseconds, following the activities the app starts and finishes; returns the one in
     * front (the last one, finished, once the app has left).
     */
    private static Activity settle(Context context) throws Exception {
        long seconds = Long.getLong("seconds", 5);
        for (long waited = 0; waited < seconds * 10; waited++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(100);
            Intent next = shadowOf((android.app.Application) context).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && context.getPackageName().equals(next.getComponent().getPackageName())) {
                launch(next);
            } else if (next != null) {
                System.out.println("== asks another app: " + next + " " + next.getExtras());
            }
            // Android destroys a finished activity (its onDestroy stops what it started); the one below it is
            // restarted, resumed and given window focus
            for (ActivityController<? extends Activity> below : new ArrayList<>(stack)) {
                if (below != stack.peekLast() && below.get().isFinishing()) stack.remove(below.destroy());
            }
            if (!stack.isEmpty() && stack.peekLast().get().isFinishing()) {
                ActivityController<? extends Activity> finished = stack.removeLast().pause();
                if (!stack.isEmpty()) stack.peekLast().restart().resume().windowFocusChanged(true);
                left = finished.stop().destroy().get();
            }
        }
        return stack.isEmpty() ? left : stack.peekLast().get();
    }

    /** Starts an activity in front of the back stack's; that one is paused, and stopped once the new one shows. */
    @SuppressWarnings("unchecked")
    private static void launch(Intent intent) throws ClassNotFoundException {
        System.out.println("== starting " + intent.getComponent().getClassName());
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> below = stack.peekLast();
        if (below != null) below.pause().windowFocusChanged(false);
        stack.add(Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true));
        if (below != null) below.stop();
    }

    /** The app's activities, the one in front last, as Android keeps its back stack. */
    private static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    /** The last activity that finished in front, once the app has left. */
    private static Activity left;

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) System.out.println(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
