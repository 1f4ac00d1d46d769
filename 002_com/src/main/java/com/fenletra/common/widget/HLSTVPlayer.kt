/*
 * The TV player's video view (GSYVideoPlayer's standard player) on layout_hls_tv_video, a bare video surface: the
 * TV screen draws its own controls. releasePlayer stops the stream.
 */
package com.fenletra.common.widget

import android.content.Context
import android.util.AttributeSet
import com.fenletra.common.R
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class HLSTVPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    StandardGSYVideoPlayer(context, attrs) {
    override fun getLayoutId() = R.layout.layout_hls_tv_video

    fun releasePlayer() {
        currentPlayer.release()
    }
}
