/*
 * Starts or toggles the host's embedded preview player by reading private fields and calling
 * private no-argument methods through reflection. Both entry points first call readyFragment,
 * which reads field c of the activity and returns that object only when it and its own field z1
 * are non-null. Otherwise they return false with no side effects. A missing field or method
 * reaches the caller as a ReflectiveOperationException.
 */
package app.elvolia;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Drives the host app's embedded preview player through reflection. */
final class NativePreviewPlayback {
    private NativePreviewPlayback() {}

    /** Starts the preview if its video view is already attached. */
    static boolean play(Object resultsActivity) throws ReflectiveOperationException {
        Object fragment = readyFragment(resultsActivity);
        if (fragment == null) {
            return false;
        }
        invokeNoArguments(fragment, "Oc");
        return true;
    }

    /** Toggles the embedded player and returns false only before its video view is attached. */
    static boolean toggle(Object resultsActivity) throws ReflectiveOperationException {
        Object fragment = readyFragment(resultsActivity);
        if (fragment == null) {
            return false;
        }
        Field videoField = fragment.getClass().getDeclaredField("z1");
        videoField.setAccessible(true);
        Object videoView = videoField.get(fragment);
        Method isPlaying = videoView.getClass().getMethod("r");
        isPlaying.setAccessible(true);
        // Comparing with Boolean.TRUE makes a null or non-Boolean result count as not playing.
        // That answer picks the next call: Bc when r returned true, Oc otherwise.
        boolean playing = Boolean.TRUE.equals(isPlaying.invoke(videoView));
        invokeNoArguments(fragment, playing ? "Bc" : "Oc");
        Field userPaused = fragment.getClass().getDeclaredField("g1");
        userPaused.setAccessible(true);
        // g1 is written after the call with the value read before it, so it becomes true exactly
        // when the toggle started from the state where r returned true.
        userPaused.setBoolean(fragment, playing);
        return true;
    }

    /** Returns the preview fragment only when it and its video view exist. */
    private static Object readyFragment(Object resultsActivity) throws ReflectiveOperationException {
        Field fragmentField = resultsActivity.getClass().getDeclaredField("c");
        fragmentField.setAccessible(true);
        Object fragment = fragmentField.get(resultsActivity);
        if (fragment == null) {
            return null;
        }
        Field videoField = fragment.getClass().getDeclaredField("z1");
        videoField.setAccessible(true);
        return videoField.get(fragment) != null ? fragment : null;
    }

    private static void invokeNoArguments(Object target, String methodName) throws ReflectiveOperationException {
        // getDeclaredMethod finds only methods declared on the runtime class itself, not inherited
        // ones. setAccessible lets private methods be invoked.
        Method method = target.getClass().getDeclaredMethod(methodName);
        method.setAccessible(true);
        method.invoke(target);
    }
}
