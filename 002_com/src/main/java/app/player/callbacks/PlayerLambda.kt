/*
 * Routes many small callbacks through one function object. The integer tag picks a branch, and
 * that branch casts the target, the payload and the single argument to the types it expects.
 * Branches hide player ad layouts and report whether an interstitial showed, switch streams, and
 * finish activation screens. Others close a channel and drain its leftovers to the error reporter,
 * close a stream source, settle a future from a coroutine outcome, or remove a queued runnable.
 * Pairing a tag with the wrong target or payload types fails with a ClassCastException.
 */
package app.player.callbacks

import androidx.emoji2.text.ChannelCell
import app.main.handler.HandlerWrapper
import appbinding.ActivationBinding as AppActivationBinding
import appbinding.PlayerBinding as AppPlayerBinding
import channels.ChannelBuffer
import channels.ChannelConstants
import channels.ChannelSegment
import channels.ChannelResults
import channels.ClosedChannel
import channels.FailedResult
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
import android.content.Intent
import android.view.View
import coroutines.CompletedExceptionally
import coroutines.CoroutineJob
import coroutines.CoroutineLauncher
import coroutines.Incomplete
import coroutines.Waiter
import errors.ErrorReporter
import futures.CancellableHolder
import io.Closeable
import kotlin.jvm.internal.Lambda
import streams.StreamReader
import tvbinding.ActivationBinding
import tvbinding.PlayerBinding
import java.io.IOException
import java.util.concurrent.CancellationException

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
          (activity.binding as AppPlayerBinding).adLayout.visibility = android.view.View.GONE

          complete(true)
        } else {
          // When no interstitial showed, a pair is loaded and whether its second element is
          // non-null is logged.
          val directLink = DirectLinkManager.loadDirectLinkByApp()
          val isDirectLinkAvailable = directLink.second != null
          LogUtils.d("PlayerActivity", "#ad handleDirectLink $isDirectLinkAvailable")

          directLink.first

          (activity.binding as AppPlayerBinding).adLayout.visibility = android.view.View.GONE

          complete(false)
        }
      }

      9 -> {
        // The Boolean argument is only cast-checked; the payload view goes to the binding's click
        // listener.
        p1 as Boolean
        val activity = target as AppPlayerActivity
        (activity.binding as AppPlayerBinding).clickListener.onClick(payload as View?)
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
          (activity.binding as PlayerBinding).adLayout.visibility = android.view.View.GONE

          complete(true)
        } else {
          val directLink = DirectLinkManager.loadAdsByTV()
          val isDirectLinkAvailable = directLink.second != null
          LogUtils.d("PlayerActivity", "#ad handleDirectLink $isDirectLinkAvailable")

          directLink.first

          (activity.binding as PlayerBinding).adLayout.visibility = android.view.View.GONE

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

      7 -> {
        // Order matters here. The target callback sees the cause first, then the channel is closed
        // with that same cause, and only then are remaining elements drained.
        val cause = p1 as Throwable?
        (target as (Throwable?) -> Unit).invoke(cause)

        val cell = payload as ChannelCell
        (cell.channel as ChannelBuffer).close(cause)

        // Hand every element still queued in the closed channel to the reporter
        var delivered: Unit?
        do {
          // Each pass re-reads the receive counter and sender status, so elements are taken one at
          // a time until a pass yields nothing.
          val channel = cell.channel as ChannelBuffer
          val receiversUpdater = ChannelBuffer.receiversUpdater
          val receivers = receiversUpdater.get(channel)
          val status = ChannelBuffer.sendersUpdater.get(channel)
          var element: Any?
          if (channel.isClosedStatus(status, true)) {
            element = ClosedChannel(channel.closeCause())
          } else {
            element = ChannelResults.failed
            // A receive is attempted only while the receive counter is below the masked sender
            // status; otherwise the element stays the failed marker.
            if (receivers < (status and 0xfffffffffffffffL)) {
              val waiter = ChannelConstants.INTERRUPTED_RECEIVER
              var segment = ChannelBuffer.receiveSegmentUpdater.get(channel) as ChannelSegment
              while (true) {
                if (channel.isClosedForReceive()) {
                  element = ClosedChannel(channel.closeCause())
                  break
                }
                // Each claim atomically increments the shared receive counter, so every counter
                // value names one cell. With a segment size of 32, counter 70 maps to segment 2,
                // slot 6.
                val counter = receiversUpdater.getAndIncrement(channel)
                val segmentSize = ChannelConstants.SEGMENT_SIZE.toLong()
                val segmentId = counter / segmentSize
                val index = (counter % segmentSize).toInt()
                val current: ChannelSegment
                if (segment.id != segmentId) {
                  // If the needed segment cannot be found, the loop claims the next counter
                  // instead.
                  current = channel.findSegment(segmentId, segment) ?: continue
                } else {
                  current = segment
                }
                val result = channel.updateCellReceive(current, index, counter, waiter)
                // On suspension, the marker registers with the segment if it is a Waiter, the
                // suspension is recorded and the slot cleared. The attempt then ends with the
                // failed marker.
                if (result === ChannelConstants.SUSPEND) {
                  ((waiter as Any?) as? Waiter)?.registerSegment(current, index)
                  channel.onReceiveSuspended(counter)
                  current.cleanSlot()
                  break
                }
                // A failed cell is skipped, and cells below the buffer end are released first. The
                // search then continues from this segment.
                if (result === ChannelConstants.FAILED) {
                  if (counter < channel.bufferEnd()) {
                    current.release()
                  }
                  segment = current
                  continue
                }
                if (result === ChannelConstants.SUSPEND_NO_WAITER) {
                  throw IllegalStateException("unexpected")
                }
                current.release()
                element = result
                break
              }
            }
          }
          // A FailedResult or null ends the drain. Any other element goes to the error reporter
          // with the close cause, and another pass runs.
          if (element is FailedResult) {
            element = null
          }
          if (element == null) {
            delivered = null
          } else {
            ErrorReporter.instance.invoke(element, cause)
            delivered = Unit
          }
        } while (delivered != null)
      }

      6 -> {
        p1 as IOException
        val reader = target as StreamReader
        val source = payload as Closeable

        // The source is closed while holding the reader's monitor, so it cannot interleave with
        // other code synchronized on that reader.
        synchronized(reader) {
          source.close()
        }
      }

      4 -> {
        val p1 = p1 as Throwable?
        val handler = target as CancellableHolder
        // A cancellation cancels the future with interruption, any other throwable completes it
        // exceptionally, and null means the job's own state is read. Each path sets the attempt
        // flag first. The holder's references are cleared only when this call actually settled the
        // future.
        if (p1 != null) {
          if (p1 is CancellationException) {
            handler.attemptedSetting = true
            val state = handler.future
            if (state != null && state.delegate.cancel(true)) {
              handler.tag = null
              handler.future = null
              handler.cancellationFuture = null
            }
          } else {
            handler.attemptedSetting = true
            val state = handler.future
            if (state != null && state.delegate.completeExceptionally(p1)) {
              handler.tag = null
              handler.future = null
              handler.cancellationFuture = null
            }
          }
        } else {
          val job = payload as CoroutineJob
          val jobState = job.state
          // An incomplete job is an error. An exceptional completion rethrows its cause instead of
          // completing the future.
          if (jobState is Incomplete) {
            throw IllegalStateException("This job has not completed yet")
          }
          if (jobState is CompletedExceptionally) {
            throw jobState.cause
          }

          val successValue = CoroutineLauncher.unboxResult(jobState)
          handler.attemptedSetting = true
          val state = handler.future
          if (state != null && state.delegate.complete(successValue)) {
            handler.tag = null
            handler.future = null
            handler.cancellationFuture = null
          }
        }
      }

      1 -> {
        p1 as Throwable?
        val runnable = target as HandlerWrapper
        // Removes the payload runnable from the wrapped handler's queue; the throwable argument is
        // only cast-checked.
        runnable.handler.removeCallbacks(payload as Runnable)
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
