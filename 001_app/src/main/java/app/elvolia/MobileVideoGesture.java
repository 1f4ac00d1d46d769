/*
 * Sorts one single-finger gesture on the video into a tap, an upward swipe or nothing: down starts
 * it, move tracks it, up classifies it, and cancel drops it.
 */
package app.elvolia;

final class MobileVideoGesture {
  static final int NONE = 0;
  static final int TOGGLE = 1;
  static final int MENU = 2;

  private final float slop;
  private final float swipe;
  private float x;
  private float y;
  private long start;
  private float maxDistance;
  private boolean active;

  MobileVideoGesture(float touchSlop, float swipeDistance) {
    slop = touchSlop;
    swipe = swipeDistance;
  }

  void down(float x, float y, long time) {
    this.x = x;
    this.y = y;
    start = time;
    maxDistance = 0;
    active = true;
  }

  void move(float x, float y) {
    // Tracks the farthest the finger has strayed from the start point on either axis.
    maxDistance = Math.max(maxDistance, Math.max(Math.abs(x - this.x), Math.abs(y - this.y)));
  }

  void cancel() {
    active = false;
  }

  int up(float x, float y, long time) {
    if (!active) {
      return NONE;
    }
    active = false;
    move(x, y);
    float horizontal = Math.abs(x - this.x);
    float upward = this.y - y;
    // Screen y grows downward, so a positive value means the finger moved up. Example: down at
    // (100, 800), up at (120, 600) and swipe 96 give upward 200 and horizontal 20, and 200 > 30,
    // so the result is MENU.
    if (upward >= swipe && upward > horizontal * 1.5f) {
      return MENU;
    }
    // A tap must stay within the slop the whole time and last at most 500 ms.
    return maxDistance <= slop && time - start <= 500L ? TOGGLE : NONE;
  }
}
