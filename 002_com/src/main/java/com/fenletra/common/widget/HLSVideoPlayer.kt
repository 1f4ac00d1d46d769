/*
 * The phone player's video view (GSYVideoPlayer's standard player) on layout_hls_video: its pip icon takes the
 * screen's picture-in-picture listener, releasePlayer stops the stream, and onBackClick is the player's back
 * action (ActionClickListener), which backs out of the screen the view is on.
 */
package com.fenletra.common.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.fenletra.common.R
import com.fenletra.common.databinding.LayoutHlsVideoBinding
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class HLSVideoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    StandardGSYVideoPlayer(context, attrs) {
    private val binding by lazy { LayoutHlsVideoBinding.bind(getChildAt(0)) }

    override fun getLayoutId() = R.layout.layout_hls_video

    fun setPipListener(listener: View.OnClickListener) {
        binding.ivPip.setOnClickListener(listener)
    }

    fun releasePlayer() {
        currentPlayer.release()
    }

    companion object {
        @JvmStatic
        fun onBackClick(view: View) {
            (view.context as? Activity)?.onBackPressed()
        }
    }
}
