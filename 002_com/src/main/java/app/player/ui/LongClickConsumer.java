/*
 * Consumes every long click by returning true, so nothing else handles it.
 */
package app.player.ui;

import android.view.View;

public final class LongClickConsumer implements View.OnLongClickListener {
   @Override
   public final boolean onLongClick(View it) {
      return true;
   }
}
