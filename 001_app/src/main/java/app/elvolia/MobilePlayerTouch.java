/*
 * Intercepts touches over a video player at the window level and turns them into playback actions.
 * install replaces the Activity's Window.Callback with a dynamic proxy that watches
 * dispatchTouchEvent. A gesture that starts inside the visible player and away from its native
 * controls is captured, fed to a MobileVideoGesture and consumed. Every other call goes to the
 * previous callback. A tap toggles playback and then calls A0 on the info bar, and an upward swipe
 * calls setSettingVisibility(true) on it.
 */
package app.elvolia;

import android.app.Activity;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

final class MobilePlayerTouch {
  private MobilePlayerTouch() {
  }

  static void install(Activity host, View player) {
    if (!MobileDisplay.isMobile(host)) {
      return;
    }
    final Window window = host.getWindow();
    final Window.Callback original = window.getCallback();
    // Movement up to the touch slop still counts as a tap, and a swipe needs the larger of four
    // slops or 48 scaled units. Example: a slop of 24 px at scale 1.875 gives max(96, 90) = 96
    // pixels.
    final MobileVideoGesture gesture = new MobileVideoGesture(
        ViewConfiguration.get(host).getScaledTouchSlop(), Math.max(
        ViewConfiguration.get(host).getScaledTouchSlop() * 4f,
        MobileNativeUi.density(host) * 48f));
    // Wraps whatever callback is current at this moment. MobileNativeUi calls this once per player
    // view.
    window.setCallback(
        (Window.Callback) Proxy.newProxyInstance(MobilePlayerTouch.class.getClassLoader(),
            new Class<?>[]{Window.Callback.class}, new InvocationHandler() {
              // Whether the current pointer sequence began on the player. It is set on each down
              // and cleared on up or cancel.
              boolean captured;

              @Override
              public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getName().equals("dispatchTouchEvent")
                    && args != null && args[0] instanceof MotionEvent) {
                  MotionEvent event = (MotionEvent) args[0];
                  int action = event.getActionMasked();
                  if (action == MotionEvent.ACTION_DOWN) {
                    // Decided only on ACTION_DOWN. Later events of the same sequence follow that
                    // decision even if the finger leaves the player.
                    captured = inside(player, event) && !nativeControlAt(player, host, event);
                    if (captured) {
                      gesture.down(event.getRawX(), event.getRawY(), event.getEventTime());
                    }
                  }
                  if (captured) {
                    // A second finger or a cancel abandons the gesture, so up returns NONE, but
                    // the rest of the sequence is still consumed.
                    if (event.getPointerCount() > 1 || action == MotionEvent.ACTION_CANCEL) {
                      gesture.cancel();
                    }
                    if (action == MotionEvent.ACTION_MOVE) {
                      gesture.move(event.getRawX(), event.getRawY());
                    }
                    if (action == MotionEvent.ACTION_UP) {
                      captured = false;
                      int result = gesture.up(event.getRawX(), event.getRawY(),
                          event.getEventTime());
                      try {
                        // The info bar call happens only when toggle reports true.
                        if (result == MobileVideoGesture.TOGGLE) {
                          if (NativePreviewPlayback.toggle(host)) {
                            View bar = find(player, host, "mInfoBar");
                            if (bar != null) {
                              bar.getClass().getMethod("A0").invoke(bar);
                            }
                          }
                        } else if (result == MobileVideoGesture.MENU) {
                          View bar = find(player, host, "mInfoBar");
                          if (bar != null) {
                            bar.getClass().getMethod("setSettingVisibility", boolean.class)
                                .invoke(bar, true);
                          }
                        }
                      } catch (ReflectiveOperationException | RuntimeException e) {
                        // Reflection failures are logged so that a missing method does not break
                        // touch dispatch.
                        Log.w("WiwyMobile", "Native video gesture unavailable", e);
                      }
                    } else if (action == MotionEvent.ACTION_CANCEL) {
                      captured = false;
                    }
                    // Captured events are never forwarded, so the views under the player never see
                    // this sequence.
                    return true;
                  }
                }
                try {
                  // Forwards every other call, including non-touch callbacks, to the earlier
                  // callback. Unwrapping InvocationTargetException rethrows that callback's own
                  // exception, just as it would surface without the proxy.
                  return method.invoke(original, args);
                } catch (InvocationTargetException e) {
                  throw e.getCause();
                }
              }
            }));
  }

  private static View find(View root, Activity host, String name) {
    int id = host.getResources().getIdentifier(name, "id", host.getPackageName());
    return id == 0 ? null : root.findViewById(id);
  }

  /**
   * A touch that starts while the settings panel is shown, or on any listed control, is left to
   * the native views.
   */
  private static boolean nativeControlAt(View player, Activity host, MotionEvent event) {
    View settings = find(player, host, "mPlaySettingView");
    if (settings != null && settings.isShown()) {
      return true;
    }
    for (String name : new String[]{"mSeekBar", "mAllKeyExit", "mAllKeyOk", "mAllKeyLeft",
        "mAllKeyRight", "mAllKeyInfo", "mIvArrowDown"}) {
      View view = find(player, host, name);
      if (view != null && inside(view, event)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Tests the raw touch point against the view's global visible rectangle. Hidden views and views
   * with no visible area never match.
   */
  private static boolean inside(View view, MotionEvent event) {
    Rect bounds = new Rect();
    return view.isShown() && view.getGlobalVisibleRect(bounds)
        && bounds.contains((int) event.getRawX(), (int) event.getRawY());
  }
}
