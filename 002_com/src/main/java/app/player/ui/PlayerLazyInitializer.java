/*
 * Supplies the PlayerActivity's lazily created objects, with kind choosing what invoke returns.
 */
package app.player.ui;

import androidx.lifecycle.ViewModelProvider;

import com.fenletra.app.ui.player.PlayerActivity;
import com.fenletra.common.ui.player.PlayerViewModel;

import databinding.PlayerBinding;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PlayerLazyInitializer extends Lambda implements Function0 {
   public final PlayerActivity activity;
   // 0 creates the view model, any other value the layout controller
   public final int kind;
   public PlayerLazyInitializer(PlayerActivity activity, int index) {
      super(0);
      this.kind = index;
      this.activity = activity;
   }
   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 0:
            PlayerActivity owner = this.activity;
            // The provider is scoped to the activity, so repeated calls get the same
            // PlayerViewModel while that activity's store lives, including across configuration
            // changes.
            return (PlayerViewModel) new ViewModelProvider(owner).get(PlayerViewModel.class);
         default:
            PlayerActivity origin = this.activity;
            // Each call builds a new controller around the activity's current binding.
            return new PlayerLayoutController((PlayerBinding) origin.getBinding());
      }
   }
}
