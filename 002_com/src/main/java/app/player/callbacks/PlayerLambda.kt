/*
 * Routes many small callbacks through one function object. The integer tag picks a branch, and
 * that branch casts the target, the payload and the single argument to the types it expects.
 * Branches hide player ad layouts and report whether an interstitial showed, switch streams, and
 * finish activation screens. (Tags 1, 4, 6 and 7, library callbacks merged in here, stand in
 * LibraryCallbacks.) Pairing a tag with the wrong target or payload types fails with a
 * ClassCastException.
 */
package app.player.callbacks

import appbinding.ActivationBinding as AppActivationBinding
import databinding.ActivityPlayerBinding as AppPlayerBinding
import com.fenletra.app.ui.activation.ActivationActivity as AppActivationActivity
import com.fenletra.app.ui.home.HomeActivity as AppHomeActivity
import com.fenletra.app.ui.player.PlayerActivity as AppPlayerActivity
import com.fenletra.common.manager.DirectLinkManager
import com.fenletra.common.model.state.BaseState
import com.fenletra.common.model.state.StreamState
import com.fenletra.common.utils.LogUtils
import com.fenletra.common.utils.ToastUtils
import com.fenletra.common.widget.LoadingDialog
import com.fenletra.tv.ui.activation.ActivationActivity
import com.fenletra.tv.ui.home.HomeActivity
import com.fenletra.tv.ui.player.PlayerActivity
import com.fenletra.tv.ui.web.WebActivity
import app.player.ui.DirectLinkDialog
import android.content.Intent
import android.view.View
import kotlin.jvm.internal.Lambda
import tvbinding.ActivationBinding
import databinding.PlayerBinding

/**
 * Arity 1 matches the single argument of invoke. Any tag not matched below falls to the last
 * branch, which treats the target as an AppPlayerActivity.
 */
class PlayerLambda(
  @JvmField val target: Any?,
  @JvmField val tag: Int,
  @JvmField val payload: Any?
) : Lambda<Unit>(1), (Any?) -> Unit {

  /**
   * Builds the tag 8 form, which handles the ad result for the app player screen and reports to
   * onResult.
   */
  constructor(activity: AppPlayerActivity, onResult: (Boolean) -> Unit) : this(
    activity,
    8,
    onResult
  )

  /**
   * Builds the tag 2 form, the same ad handling for the TV player screen.
   */
  constructor(activity: PlayerActivity, onResult: (Boolean) -> Unit) : this(
    activity,
    2,
    onResult
  )

  override fun invoke(p1: Any?) {
    when (tag) {
      8 -> {
        // Both outcomes hide the ad layout; only the flag passed to complete differs, true when
        // the interstitial showed.
        val isInterstitialShowing = p1 as Boolean
        val complete = payload as (Boolean) -> Unit
        val activity = target as AppPlayerActivity

        if (isInterstitialShowing) {
          LogUtils.d(
            "PlayerActivity",
            "#ad handleInterstitial result $isInterstitialShowing"
          )
          (activity.binding as AppPlayerBinding).flyShade.visibility = android.view.View.GONE

          complete(true)
        } else {
          // When no interstitial showed, a pair is loaded, whether its second element is non-null
          // is logged, and a link handed out is shown in its dialog.
          val directLink = DirectLinkManager.loadDirectLinkByApp()
          val isDirectLinkAvailable = directLink.second != null
          LogUtils.d("PlayerActivity", "#ad handleDirectLink $isDirectLinkAvailable")

          directLink.second?.let { DirectLinkDialog(activity, it).show() }

          (activity.binding as AppPlayerBinding).flyShade.visibility = android.view.View.GONE

          complete(false)
        }
      }

      9 -> {
        // The Boolean argument is only cast-checked; the payload view goes to the binding's click
        // listener.
        p1 as Boolean
        val activity = target as AppPlayerActivity
        (activity.binding as AppPlayerBinding).videoPlayer.onClick(payload as View?)
      }

      2 -> {
        val isInterstitialShowing = p1 as Boolean
        val complete = payload as (Boolean) -> Unit
        val activity = target as PlayerActivity

        if (isInterstitialShowing) {
          LogUtils.d(
            "PlayerActivity",
            "#ad handleInterstitial result $isInterstitialShowing"
          )
          (activity.binding as PlayerBinding).flyShade.visibility = android.view.View.GONE

          complete(true)
        } else {
          val directLink = DirectLinkManager.loadAdsByTV()
          val isDirectLinkAvailable = directLink.second != null
          LogUtils.d("PlayerActivity", "#ad handleDirectLink $isDirectLinkAvailable")

          // A link handed out opens in the TV's web page
          directLink.second?.let {
            activity.startActivity(Intent(activity, WebActivity::class.java).putExtra(WebActivity.KEY_URL, it.link))
          }

          (activity.binding as PlayerBinding).flyShade.visibility = android.view.View.GONE

          complete(false)
        }
      }

      3 -> {
        // The argument is only cast-checked; the payload stream becomes the view model's new
        // stream.
        p1 as Boolean
        val activity = target as PlayerActivity
        activity.viewModel
          .onChangeStream(payload as StreamState)
      }

      0 -> {
        val p1 = p1 as BaseState<*>
        val dialog = target as LoadingDialog
        val activity = payload as ActivationActivity
        // Only ordinals 1 and 2 act, so any other status leaves the dialog showing. Ordinal 1
        // opens the home screen and finishes this one. Ordinal 2 re-enables the activate button
        // and toasts the message, or an empty string when it is null.
        when (p1.loadStatus.ordinal) {
          1 -> {
            dialog.dismiss()
            activity.startActivity(
              Intent(
                activity,
                HomeActivity::class.java
              )
            )
            activity.finish()
          }

          2 -> {
            dialog.dismiss()
            (activity.binding as ActivationBinding).btnActivate.isEnabled = true
            (activity.binding as ActivationBinding).btnActivate.requestFocus()
            ToastUtils.showLong(activity, p1.message.orEmpty())
          }
        }
      }

      5 -> {
        val p1 = p1 as BaseState<*>
        val dialog = target as LoadingDialog
        val activity = payload as AppActivationActivity
        // Same flow for the app activation screen, except the toast comes before re-enabling the
        // button and no focus is requested.
        when (p1.loadStatus.ordinal) {
          1 -> {
            dialog.dismiss()
            activity.startActivity(
              Intent(
                activity,
                AppHomeActivity::class.java
              )
            )
            activity.finish()
          }

          2 -> {
            dialog.dismiss()
            ToastUtils.showLong(activity, p1.message.orEmpty())
            (activity.binding as AppActivationBinding).btnActivate.isEnabled = true
          }
        }
      }

      else -> {
        // Any unmatched tag changes the app player's stream, mirroring tag 3 on the TV screen.
        p1 as Boolean
        val activity = target as AppPlayerActivity
        activity.viewModel
          .onChangeStream(payload as StreamState)
      }
    }
  }
}
