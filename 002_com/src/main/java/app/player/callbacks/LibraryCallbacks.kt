/*
 * The library callbacks that were merged into PlayerLambda as its tags 1, 4, 6 and 7 (coroutine channel and job
 * internals, a future's holder, a stream reader's source, a handler's queued runnable, under shrunk names); moved here
 * unchanged so that the app's own tags build.
 */
package app.player.callbacks

import androidx.emoji2.text.ChannelCell
import app.main.handler.HandlerWrapper
import channels.ChannelBuffer
import channels.ChannelConstants
import channels.ChannelSegment
import channels.ChannelResults
import channels.ClosedChannel
import channels.FailedResult
import coroutines.CompletedExceptionally
import coroutines.CoroutineJob
import coroutines.CoroutineLauncher
import coroutines.Incomplete
import coroutines.Waiter
import errors.ErrorReporter
import futures.CancellableHolder
import io.Closeable
import streams.StreamReader
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Lambda

class LibraryCallbacks(
  @JvmField val target: Any?,
  @JvmField val tag: Int,
  @JvmField val payload: Any?
) : Lambda<Unit>(1), (Any?) -> Unit {

  override fun invoke(p1: Any?) {
    when (tag) {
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

      else -> {
        p1 as Throwable?
        val runnable = target as HandlerWrapper
        // Removes the payload runnable from the wrapped handler's queue; the throwable argument is
        // only cast-checked.
        runnable.handler.removeCallbacks(payload as Runnable)
      }

    }
  }
}
