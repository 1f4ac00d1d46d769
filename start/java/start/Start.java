/*
 * The start command of both apps: starts an activity the way Android would, under Robolectric (the Android host
 * on these machines). It takes the activity named by -Dactivity=..., else the manifest's MAIN/LAUNCHER entry, lets
 * the main looper run for -Dseconds (default 5), follows activities the app starts itself, prints the text of the
 * visible views and writes a screenshot to target/screen.png. It creates the manifest's content providers first, as
 * Android does at process start. -Dkeys=DPAD_DOWN*7,DPAD_CENTER then presses those keys (KeyEvent names without
 * KEYCODE_, *N repeats) on the last activity and lets it run -Dseconds again. The stand-ins of the outside servers
 * (stubs/servers/standin) answer on loopback meanwhile. -Dqualifiers picks a device configuration
 * (e.g. "television" or "w411dp-h891dp"). It is run by the README's start command, not by the test suite.
 */
package start;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUIModeManager;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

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
        String name = System.getProperty("activity", "");
        Intent intent = name.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent(Intent.ACTION_MAIN).setClassName(context, name);
        Activity activity = launch(intent);
        activity = settle(context, activity);
        // -Dthen= presses more keys, on the activity that the first ones led to (the screen a row opens, say)
        for (String keys : new String[] {System.getProperty("keys", ""), System.getProperty("then", "")})
        if (!keys.isEmpty()) {
            for (String key : keys.split(",")) {
                String[] press = key.trim().split("\\*");
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + press[0]);
                for (int i = 0; i < (press.length > 1 ? Integer.parseInt(press[1]) : 1); i++) {
                    // Through the window's view root, as the system hands keys over (focus moves too).
                    android.view.ViewRootImpl window = activity.getWindow().getDecorView().getViewRootImpl();
                    window.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                    window.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                    ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                }
            }
            activity = settle(context, activity);
        }
        ShadowLooper.idleMainLooper(Duration.ofMillis(100).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName());
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = System.getProperty("screenshot", "target/screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file);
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

    /** Runs the main looper for -Dseconds, following the activities the app starts; returns the last one. */
    private static Activity settle(Context context, Activity activity) throws Exception {
        long seconds = Long.getLong("seconds", 5);
        for (long waited = 0; waited < seconds * 10; waited++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(100);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && context.getPackageName().equals(next.getComponent().getPackageName())) {
                activity = launch(next);
            }
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        System.out.println("== starting " + intent.getComponent().getClassName());
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
    }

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
