/*
 * Hosts full-screen playback of one match. The layout is inflated into a PlayerBinding by hand,
 * then onCreate attaches a PlayerStateHandler, through a LiveDataDispatcher, to each player and
 * picture-in-picture LiveData before viewModel.init starts loading, so early emissions have a
 * receiver. Remote keys and back presses either reveal the controls or fall through to default
 * handling, depending on whether the play button or loading bar is showing. EventBus auth-error
 * and settings events reload the stream. The lifecycle callbacks pause, resume and finally release
 * the player, the refresh timer and the P2P session.
 */
package com.fenletra.tv.ui.player

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.VerticalGridView
import androidx.lifecycle.ViewModelProvider

import app.player.callbacks.PlayerLambda

import androidx.viewbinding.ViewBindings
import com.fenletra.common.base.BaseBindingActivity
import com.fenletra.common.manager.ADManager
import com.fenletra.common.manager.PPManager
import com.fenletra.common.manager.ResManager
import com.fenletra.common.model.event.AuthErrorEvent
import com.fenletra.common.model.event.PPSettingsChangedEvent
import com.fenletra.common.proto.common.PBSportType
import com.fenletra.common.ui.player.PlayerViewModel
import com.fenletra.common.utils.LogUtils
import com.fenletra.common.utils.Tasks
import com.fenletra.common.utils.TimerWrapper
import com.fenletra.common.utils.ToastUtils
import com.fenletra.common.widget.HLSTVPlayer
import com.fenletra.tv.R
import com.shuyu.gsyvideoplayer.utils.OrientationUtils

import databinding.PlayerBinding

import listener.PlayerStateUiListener

import moe.codeest.enviews.ENPlayView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import video.VideoHelper

import ui.player.PlayerStateHandler
import ui.player.SizeLimitedCache
import ui.player.StreamSelectionViewModel
import ui.player.TabClickListener

import com.fenletra.common.utils.DeferredInitTask
import select.GlobalFocusListener
import app.home.select.SelectionAdapter

import app.splash.LiveDataDispatcher

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 播放器页面
 */
class PlayerActivity : BaseBindingActivity<PlayerBinding>() {
    private var orientationUtils: OrientationUtils? = null
    lateinit var mStreamAdapter: SelectionAdapter
    @JvmField val mode = 1
    private var refreshTimer: TimerWrapper? = null
    /**
     * Set in onPause when the player was in any state other than 5, and consumed once in onResume
     * to decide whether playback resumes.
     */
    @JvmField var playedBeforePause: Boolean = false
    @JvmField var paused: Boolean = false
    val viewModel: PlayerViewModel by lazy { ViewModelProvider(this).get(PlayerViewModel::class.java) }
    val userActivity: StreamSelectionViewModel by lazy { ViewModelProvider(this).get(StreamSelectionViewModel::class.java) }
    /**
     * A constant true, so both EventBus handlers always reload the stream.
     */
    @JvmField val autoReload:Boolean = true

    override fun createBinding(): PlayerBinding {
        val view = layoutInflater.inflate(R.layout.tv_activity_player, null, false)
        // Holds the ID currently being looked up, so after an early return@run it still names the
        // view that was missing.
        var id = R.id.cl_load_status
        // Every required child is looked up in turn; the first missing one is reported by its ID
        run {
            val clLoadStatus = ViewBindings.findChildViewById<View>(view, id) as LinearLayout? ?: return@run
            id = R.id.cly_player
            // Checked for presence only; this view and fly_video are required but not passed into
            // the binding.
            ViewBindings.findChildViewById<View>(view, id) as ConstraintLayout? ?: return@run
            id = R.id.fly_shade
            val flyShade = ViewBindings.findChildViewById<View>(view, id) as FrameLayout? ?: return@run
            id = R.id.fly_video
            ViewBindings.findChildViewById<View>(view, id) as FrameLayout? ?: return@run
            id = R.id.iv_play
            val ivPlay = ViewBindings.findChildViewById<View>(view, id) as FrameLayout? ?: return@run
            id = R.id.iv_play_status
            val ivPlayStatus = ViewBindings.findChildViewById<View>(view, id) as ENPlayView? ?: return@run
            id = R.id.iv_player_back
            val ivPlayerBack = ViewBindings.findChildViewById<View>(view, id) as ImageView? ?: return@run
            id = R.id.lly_stream_container
            val llyStreamContainer = ViewBindings.findChildViewById<View>(view, id) as LinearLayout? ?: return@run
            id = R.id.pb_loading
            val pbLoading = ViewBindings.findChildViewById<View>(view, id) as ProgressBar? ?: return@run
            id = R.id.pb_video_loading
            val pbVideoLoading = ViewBindings.findChildViewById<View>(view, id) as ProgressBar? ?: return@run
            id = R.id.rv_stream
            val rvStream = ViewBindings.findChildViewById<View>(view, id) as VerticalGridView? ?: return@run
            id = R.id.tv_network_status
            val tvNetworkStatus = ViewBindings.findChildViewById<View>(view, id) as TextView? ?: return@run
            id = R.id.tv_pip
            val tvPip = ViewBindings.findChildViewById<View>(view, id) as TextView? ?: return@run
            id = R.id.tv_retry
            val tvRetry = ViewBindings.findChildViewById<View>(view, id) as TextView? ?: return@run
            id = R.id.tv_status
            val tvStatus = ViewBindings.findChildViewById<View>(view, id) as TextView? ?: return@run
            id = R.id.video_player
            val videoPlayer = ViewBindings.findChildViewById<View>(view, id) as HLSTVPlayer? ?: return@run
            // Reached only when every lookup succeeded; the root is cast to ConstraintLayout and
            // returned straight from createBinding, skipping the throw below.
            return PlayerBinding(
                view as ConstraintLayout,
                clLoadStatus, flyShade, ivPlay, ivPlayStatus, ivPlayerBack,
                llyStreamContainer, pbLoading, pbVideoLoading, rvStream, tvNetworkStatus, tvPip,
                tvRetry, tvStatus, videoPlayer
            )
        }
        // For example, if tv_pip is absent the run block exits with id still equal to R.id.tv_pip,
        // and that resource name goes into the exception message.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * Read through the lazy viewModel; a match ID of 42 gives a tag ending in -42.
     */
    override val pageTag get() = "Play-" + viewModel.mSportType.name + "-" + viewModel.mMatchId

    /**
     * Returns at once while the shade is showing, so calls cannot overlap. Otherwise the shade is
     * shown, the interstitial count increased, the shade hidden again and the PlayerLambda
     * wrapping callback invoked with false, all synchronously.
     */
    fun showInterstitial(callback: (Boolean) -> Unit) {
        if (binding.flyShade.visibility == View.VISIBLE) {
            return
        }
        binding.flyShade.visibility = View.VISIBLE
        PlayerLambda(this, callback).let {
            ADManager.get().increaseInterstitialCount()
            binding.flyShade.visibility = View.GONE
            it.invoke(false)
        }
    }

    /**
     * While the shade is up, back is ignored. With the play button, a stream's error text (which showControls keeps
     * the play button off) or the page loading bar visible the activity finishes; otherwise the press only brings
     * the controls back.
     */
    fun handleBack() {
        if (binding.flyShade.visibility == View.VISIBLE) {
            return
        }
        if (binding.ivPlay.visibility == View.VISIBLE || binding.tvStatus.visibility == View.VISIBLE || binding.pbLoading.visibility == View.VISIBLE) {
            finish()
            return
        }
        showControls()
    }

    fun showControls() {
        binding.ivPlayerBack.visibility = View.VISIBLE
        // The play button appears only when neither the status text nor the video loading bar is
        // visible, so it does not cover an error or buffering state.
        if (binding.tvStatus.visibility != View.VISIBLE && binding.pbVideoLoading.visibility != View.VISIBLE) {
            binding.ivPlay.visibility = View.VISIBLE
        }
        binding.llyStreamContainer.visibility = View.VISIBLE
        // Posted so focus is requested after the visibility changes are applied; tvRetry asks
        // first and the player's current view second, letting the player take focus when it can.
        binding.ivPlay.post {
            binding.tvRetry.requestFocus()
            binding.videoPlayer.currentPlayer.requestFocus()
        }
    }

    /**
     * userActivity's job, restarted on each key and focus change: IDLE_DELAY ms after the last one it posts false to
     * touchState, which hides the controls while the video plays.
     */
    fun restartIdleJob() {
        userActivity.job?.cancel()
        userActivity.job = GlobalScope.launch(Dispatchers.Main) {
            delay(IDLE_DELAY)
            userActivity.touchState.postValue(false)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAuthErrorEvent(event: AuthErrorEvent) {
        LogUtils.d(TAG, "onAuthErrorEvent $event")
        // Formats as RES-code message, e.g. httpCode 401 with message Unauthorized shows RES-401
        // Unauthorized.
        ToastUtils.showLong(
            ResManager.context,
            "RES" + '-' + event.httpCode + " " + event.message
        )
        if (autoReload) {
            viewModel.onReloadStream()
        }
    }

    override fun onBackPressed() {
        handleBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing match_id becomes 0 and a missing sport_type becomes 1 before
        // PBSportType.forNumber maps it, which can yield null for an unknown number.
        val matchId = intent.getLongExtra("match_id", 0)
        val sportType = PBSportType.forNumber(intent.getIntExtra("sport_type", 1))
        mStreamAdapter = SelectionAdapter(SizeLimitedCache(this@PlayerActivity))
        binding.rvStream.adapter = mStreamAdapter
        orientationUtils = OrientationUtils(this, binding.videoPlayer)
        binding.videoPlayer.setAutoFullWithSize(true)
        binding.videoPlayer.setShowFullAnimation(true)
        binding.videoPlayer.setGSYStateUiListener(PlayerStateUiListener(13, this))
        // Each LiveData gets its own PlayerStateHandler, told apart by a STATE_ constant from the
        // companion object.
        viewModel.matchData.observe(
            this,
            LiveDataDispatcher(6, PlayerStateHandler(this,STATE_MATCH_DATA))
        )
        viewModel.streamListData.observe(
            this,
            LiveDataDispatcher(7, PlayerStateHandler(this,STATE_STREAM_LIST))
        )
        viewModel.currentStream.observe(
            this,
            LiveDataDispatcher(8, PlayerStateHandler(this,STATE_CURRENT_STREAM))
        )
        viewModel.playerStreamState.observe(
            this,
            LiveDataDispatcher(9, PlayerStateHandler(this,STATE_PLAYER_STREAM))
        )
        userActivity.touchState.observe(
            this,
            LiveDataDispatcher(
                10,
                PlayerStateHandler(this,STATE_TOUCH)
            )
        )
        PPManager.getInstance().pipDataEnabled.observe(
            this,
            LiveDataDispatcher(11, PlayerStateHandler(this,STATE_PIP_ENABLED))
        )
        PPManager.getInstance().pipData.observe(
            this,
            LiveDataDispatcher(5, PlayerStateHandler(this,STATE_PIP_DATA))
        )
        // Both buttons share TabClickListener, distinguished only by the index 0 or 1.
        binding.ivPlayerBack.setOnClickListener(TabClickListener(this, 0))
        binding.ivPlay.setOnClickListener(TabClickListener(this, 1))
        window.decorView.viewTreeObserver.addOnGlobalFocusChangeListener(GlobalFocusListener(this, 1))
        viewModel.init(matchId, sportType)
        // Handed to Tasks as an idle handler, deferring that work until the main thread is idle
        // after startup.
        Tasks.addIdleHandler(DeferredInitTask(1))
    }

    override fun onDestroy() {
        LogUtils.d("PlayerActivity onDestroy ")
        // Stops P2P and releases the playback session and view model before the orientation
        // listener and the player, with the base class torn down last.
        PPManager.getInstance().stopP2p()
        VideoHelper.release()
        viewModel.clear()
        userActivity.job?.cancel()
        orientationUtils?.releaseListener()
        orientationUtils = null
        binding.videoPlayer.releasePlayer()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        LogUtils.d("PlayerActivity onKeyDown $keyCode")
        // Every key press records the time and flags activity on userActivity, whatever happens to
        // the key afterwards.
        userActivity.apply {
            lastTouchTime = System.currentTimeMillis()
            touchState.value = true
        }
        // While the retry button has focus, only DPAD_LEFT gets through; other keys are consumed
        // here.
        if (binding.tvRetry.hasFocus() && keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
            return true
        }
        // With the play button, a stream's error text or the loading bar up, keys get default handling; otherwise
        // the first key only reveals the controls and is consumed.
        return if (binding.ivPlay.visibility == View.VISIBLE || binding.tvStatus.visibility == View.VISIBLE || binding.pbLoading.visibility == View.VISIBLE) {
            super.onKeyDown(keyCode, event)
        } else {
            showControls()
            true
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPPSettingsChangedEvent(event: PPSettingsChangedEvent) {
        LogUtils.d(TAG, "onPPSettingsChangedEvent $event")
        if (autoReload) {
            viewModel.onReloadStream()
        }
    }

    override fun onPause() {
        super.onPause()
        // The player is paused either way; this only records whether onResume should resume it.
        if (binding.videoPlayer.currentState != 5) {
            playedBeforePause = true
        }
        binding.videoPlayer.currentPlayer.onVideoPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        // Any earlier timer is stopped before a new one starts, so repeated resumes do not stack
        // timers.
        refreshTimer?.stop()
        refreshTimer = TimerWrapper.create().start(1000, 1000, DeferredInitTask(3))
        if (playedBeforePause) {
            binding.videoPlayer.currentPlayer.onVideoResume()
            playedBeforePause = false
        }
        paused = false
        // Controls come back on resume unless the page is still loading.
        if (binding.pbLoading.visibility != View.VISIBLE) {
            showControls()
        }
    }

    override fun onStop() {
        super.onStop()
        // Only the timer is stopped here; onResume creates a fresh one.
        refreshTimer?.stop()
    }

    companion object {
        private const val TAG = "PlayerActivity"
        private const val IDLE_DELAY = 5000L
        const val initialValue = 0
        private const val STATE_MATCH_DATA = 0
        private const val STATE_STREAM_LIST = 1
        private const val STATE_CURRENT_STREAM = 2
        private const val STATE_PLAYER_STREAM = 3
        private const val STATE_TOUCH = 4
        private const val STATE_PIP_ENABLED = 5
        private const val STATE_PIP_DATA = 6
    }
}
