/*
 * Drives one match screen that switches between a detail header and an embedded HLS video player.
 * onCreate builds the view binding, wires adapters, click, tab and layout listeners and LiveData
 * observers, and then hands the match id and sport type to PlayerViewModel; onNewIntent does the
 * same for a new match on the same instance. showPlayerMode and showDetailMode swap the visible
 * sections and set playerVisible, which back handling, event-driven stream reloads and PiP
 * controls read. Lifecycle callbacks pause and resume playback, run a one-second refresh timer,
 * track picture-in-picture state, and on teardown release the player, animators, P2P and helpers.
 */
package com.fenletra.app.ui.player

import android.animation.ValueAnimator
import android.content.ComponentName
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import androidx.viewbinding.ViewBindings
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.fenletra.app.R.id
import com.fenletra.app.R.layout
import com.fenletra.app.ui.home.HomeActivity
import com.fenletra.common.R
import com.fenletra.common.base.BaseBindingActivity
import com.fenletra.common.manager.PPManager
import com.fenletra.common.manager.ResManager
import com.fenletra.common.model.event.AuthErrorEvent
import com.fenletra.common.model.event.PPSettingsChangedEvent
import com.fenletra.common.proto.common.PBSportType
import com.fenletra.common.ui.player.PlayerViewModel
import com.fenletra.common.utils.DeferredInitTask
import com.fenletra.common.utils.DimesUtils
import com.fenletra.common.utils.LogUtils
import com.fenletra.common.utils.Tasks
import com.fenletra.common.utils.TimerWrapper
import com.fenletra.common.utils.ToastUtils
import com.fenletra.common.utils.image.GlideEngine
import com.fenletra.common.widget.ActionClickListener
import com.fenletra.common.widget.HLSVideoPlayer
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import actions.DelayedAction
import databinding.ActivityPlayerBinding
import idle.IdleHandlerTask
import app.player.callbacks.PlayerLambda
import playerui.AppBarOffsetListener
import playerui.ContainerLayoutListener
import app.player.ui.PipLayoutChangeListener
import app.player.ui.PlayerActivityListener
import playerui.PlayerAnalytics
import app.player.ui.PlayerClickListener
import app.player.ui.PlayerEventListener
import app.player.ui.PlayerPagerAdapter
import playerui.PlayerTab
import playerui.PulseAnimatorUpdateListener
import app.player.ui.StreamGroupAdapter
import app.player.ui.StreamListUpdate
import screen.WindowHelper
import tabs.TabLayoutListener
import ui.player.SizeLimitedCache
import video.VideoHelper
import java.util.ArrayList
import java.util.Locale
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PlayerActivity : BaseBindingActivity<ActivityPlayerBinding>() {
    companion object {
        const val NO_STATE = 0

        @JvmStatic
        fun loadLogo(sportType: PBSportType, view: ImageView, url: String) {
            val context = view.context
            if (sportType == PBSportType.ST_TENNIS) {
                GlideEngine.loadCircleImage(context, view, url)
                view.setBackgroundResource(R.drawable.shape_player_background)
            } else {
                GlideEngine.loadImage(context, view, url)
                view.background = null
            }
        }
    }

    lateinit var mStreamAdapter: StreamGroupAdapter
    /**
     * Created in onCreate and set back to null by releasePlayerResources, so that releaseListener
     * runs at most once per instance.
     */
    private var orientationUtils: OrientationUtils? = null
    @JvmField var isFootball = false
    @JvmField var orientation = Configuration.ORIENTATION_PORTRAIT
    /**
     * True between showPlayerMode and showDetailMode. Auth and settings events reload the stream
     * only while it is set, and updatePipControls uses it to decide whether the player back arrow
     * shows.
     */
    private var playerVisible = false
    /**
     * The app bar's offset, kept by AppBarOffsetListener and compared in scrollAppBarTo. A
     * request for the offset it already holds returns before touching the app bar.
     */
    @JvmField var tabPosition = 0
    @JvmField var appBarExpanded = true
    /**
     * Started in onResume to fire after 1000 ms and then every 1000 ms. Stopped in onStop, and
     * also before each restart so two timers never run at once.
     */
    private var refreshTimer: TimerWrapper? = null
    /**
     * On API 26 and later this mirrors isInPictureInPictureMode at each onResume. It suppresses
     * orientation handling and triggers resource release in onStop.
     */
    @JvmField var isEnteredPipMode = false
    /**
     * Set in onPause when playback is paused in any player state other than 5. onResume consumes
     * it to resume exactly once.
     */
    private var resumeVideoPending = false
    /**
     * Becomes true whenever PiP mode is left, and nothing in this class clears it. From then on
     * finish removes the task and opens HomeActivity.
     */
    private var backstackLost = false
    private var pulseAnimator: ValueAnimator? = null
    @JvmField var fadeAnimator: ValueAnimator? = null
    private var containerLayoutListener: ContainerLayoutListener? = null
    @JvmField var videoLayoutListener: PipLayoutChangeListener? = null
    val viewModel by lazy { PlayerViewModel() }
    private val analytics by lazy { PlayerAnalytics(this) }

    override fun createBinding(): ActivityPlayerBinding {
        // Inflated without a parent. The root itself is cast to SwipeRefreshLayout below, so a
        // layout with a different root type throws ClassCastException instead of the
        // NullPointerException below.
        val view = layoutInflater.inflate(layout.activity_player, null, false)
        // Each child is looked up in turn; the first one missing is reported below
        var missingId = id.app_bar
        // missingId is set before every lookup. A null result makes return@run leave the block
        // with missingId still naming that view, and the code after the block turns it into the
        // error.
        run {
            val appBar = ViewBindings.findChildViewById<View>(view, missingId) as AppBarLayout? ?: return@run
            missingId = id.appbar_placeholder
            val appbarPlaceholder = ViewBindings.findChildViewById<View>(view, missingId) ?: return@run
            missingId = id.cl_load_status
            val clLoadStatus = ViewBindings.findChildViewById<View>(view, missingId) as LinearLayout? ?: return@run
            missingId = id.cly_header
            val clyHeader = ViewBindings.findChildViewById<View>(view, missingId) as ConstraintLayout? ?: return@run
            missingId = id.cly_pip
            val clyPip = ViewBindings.findChildViewById<View>(view, missingId) as ConstraintLayout? ?: return@run
            missingId = id.cly_player
            val clyPlayer = ViewBindings.findChildViewById<View>(view, missingId) as ConstraintLayout? ?: return@run
            missingId = id.cly_player_server
            val clyPlayerServer = ViewBindings.findChildViewById<View>(view, missingId) as ConstraintLayout? ?: return@run
            missingId = id.coordinator_layout
            val coordinatorLayout = ViewBindings.findChildViewById<View>(view, missingId) as CoordinatorLayout? ?: return@run
            missingId = id.fly_center_status
            val flyCenterStatus = ViewBindings.findChildViewById<View>(view, missingId) as FrameLayout? ?: return@run
            missingId = id.fly_coordinator_container
            val flyCoordinatorContainer = ViewBindings.findChildViewById<View>(view, missingId) as FrameLayout? ?: return@run
            missingId = id.fly_shade
            val flyShade = ViewBindings.findChildViewById<View>(view, missingId) as FrameLayout? ?: return@run
            missingId = id.fly_video
            // fly_video, lly_title and tv_server must exist, but they are only checked and are not
            // passed to the binding.
            if (ViewBindings.findChildViewById<View>(view, missingId) as FrameLayout? == null) return@run
            missingId = id.iv_away_first_logo
            val ivAwayFirstLogo = ViewBindings.findChildViewById<View>(view, missingId) as ImageView? ?: return@run
            missingId = id.iv_away_second_logo
            val ivAwaySecondLogo = ViewBindings.findChildViewById<View>(view, missingId) as ImageView? ?: return@run
            missingId = id.iv_banner
            val ivBanner = ViewBindings.findChildViewById<View>(view, missingId) as ImageView? ?: return@run
            missingId = id.iv_detail_back
            val ivDetailBack = ViewBindings.findChildViewById<View>(view, missingId) as ImageView? ?: return@run
            missingId = id.iv_home_first_logo
            val ivHomeFirstLogo = ViewBindings.findChildViewById<View>(view, missingId) as ImageView? ?: return@run
            missingId = id.iv_home_second_logo
            val ivHomeSecondLogo = ViewBindings.findChildViewById<View>(view, missingId) as ImageView? ?: return@run
            missingId = id.iv_minute
            val ivMinute = ViewBindings.findChildViewById<View>(view, missingId) as ImageView? ?: return@run
            missingId = id.iv_play
            val ivPlay = ViewBindings.findChildViewById<View>(view, missingId) as ImageView? ?: return@run
            missingId = id.iv_player_back
            val ivPlayerBack = ViewBindings.findChildViewById<View>(view, missingId) as ImageView? ?: return@run
            missingId = id.lly_subtitle
            val llySubtitle = ViewBindings.findChildViewById<View>(view, missingId) as LinearLayout? ?: return@run
            missingId = id.lly_title
            if (ViewBindings.findChildViewById<View>(view, missingId) as LinearLayout? == null) return@run
            missingId = id.pb_loading
            val pbLoading = ViewBindings.findChildViewById<View>(view, missingId) as ProgressBar? ?: return@run
            missingId = id.pb_video_loading
            val pbVideoLoading = ViewBindings.findChildViewById<View>(view, missingId) as ProgressBar? ?: return@run
            missingId = id.rv_server
            val rvServer = ViewBindings.findChildViewById<View>(view, missingId) as RecyclerView? ?: return@run
            val swipeRefresh = view as SwipeRefreshLayout
            missingId = id.tab_layout
            val tabLayout = ViewBindings.findChildViewById<View>(view, missingId) as TabLayout? ?: return@run
            missingId = id.tv_away_name
            val tvAwayName = ViewBindings.findChildViewById<View>(view, missingId) as TextView? ?: return@run
            missingId = id.tv_center_status
            val tvCenterStatus = ViewBindings.findChildViewById<View>(view, missingId) as TextView? ?: return@run
            missingId = id.tv_date
            val tvDate = ViewBindings.findChildViewById<View>(view, missingId) as TextView? ?: return@run
            missingId = id.tv_home_name
            val tvHomeName = ViewBindings.findChildViewById<View>(view, missingId) as TextView? ?: return@run
            missingId = id.tv_live_time
            val tvLiveTime = ViewBindings.findChildViewById<View>(view, missingId) as TextView? ?: return@run
            missingId = id.tv_network_status
            val tvNetworkStatus = ViewBindings.findChildViewById<View>(view, missingId) as TextView? ?: return@run
            missingId = id.tv_pip
            val tvPip = ViewBindings.findChildViewById<View>(view, missingId) as TextView? ?: return@run
            missingId = id.tv_retry
            val tvRetry = ViewBindings.findChildViewById<View>(view, missingId) as TextView? ?: return@run
            missingId = id.tv_server
            if (ViewBindings.findChildViewById<View>(view, missingId) as TextView? == null) return@run
            missingId = id.tv_stage_score
            val tvStageScore = ViewBindings.findChildViewById<View>(view, missingId) as TextView? ?: return@run
            missingId = id.tv_status
            val tvStatus = ViewBindings.findChildViewById<View>(view, missingId) as TextView? ?: return@run
            missingId = id.tv_subtitle
            val tvSubtitle = ViewBindings.findChildViewById<View>(view, missingId) as TextView? ?: return@run
            missingId = id.tv_title
            val tvTitle = ViewBindings.findChildViewById<View>(view, missingId) as TextView? ?: return@run
            missingId = id.tv_video
            val tvVideo = ViewBindings.findChildViewById<View>(view, missingId) as TextView? ?: return@run
            missingId = id.tv_vs
            val tvVs = ViewBindings.findChildViewById<View>(view, missingId) as TextView? ?: return@run
            missingId = id.video_player
            val videoPlayer = ViewBindings.findChildViewById<View>(view, missingId) as HLSVideoPlayer? ?: return@run
            missingId = id.view_pager
            val viewPager = ViewBindings.findChildViewById<View>(view, missingId) as ViewPager2? ?: return@run
            // swipeRefresh is passed twice: first as the binding root and again as its own named
            // field.
            return ActivityPlayerBinding(
                swipeRefresh, appBar, appbarPlaceholder,
                clLoadStatus, clyHeader, clyPip, clyPlayer,
                clyPlayerServer, coordinatorLayout, flyCenterStatus, flyCoordinatorContainer,
                flyShade, ivAwayFirstLogo, ivAwaySecondLogo, ivBanner, ivDetailBack,
                ivHomeFirstLogo, ivHomeSecondLogo, ivMinute, ivPlay, ivPlayerBack,
                llySubtitle, pbLoading, pbVideoLoading, rvServer, swipeRefresh,
                tabLayout, tvAwayName, tvCenterStatus, tvDate,
                tvHomeName, tvLiveTime, tvNetworkStatus, tvPip, tvRetry,
                tvStageScore, tvStatus, tvSubtitle, tvTitle, tvVideo,
                tvVs, videoPlayer, viewPager
            )
        }
        // Reached only when some lookup returned null. The resource name of the last recorded id
        // goes into the exception message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override val pageTag: String get() {
        // Joins the sport type name and match id after a "Play-" prefix. It reads viewModel, so it
        // depends on init having stored those values.
        return "Play-" + viewModel.mSportType.name + "-" + viewModel.mMatchId
    }

    @JvmField var tabPages: ArrayList<PlayerTab> = arrayListOf()

    override fun onBackPressed() {
        // VideoHelper gets the first chance to consume back. Only when it returns false does the
        // screen-level handling run.
        if (VideoHelper.handleBackPress(this)) {
            return
        }
        handleBackPress()
    }

    override fun finish() {
        LogUtils.i(
            "PlayerActivity",
            "finish isTaskRoot(): $isTaskRoot, mBackstackLost:$backstackLost"
        )
        if (backstackLost) {
            // Removes the whole task and then launches HomeActivity with a main-activity intent.
            // After leaving PiP, back therefore leads to the home screen rather than to whatever
            // the task held.
            finishAndRemoveTask()
            val intent =
                Intent.makeMainActivity(
                    ComponentName(
                        ResManager.context,
                        HomeActivity::class.java
                    )
                )
            startActivity(intent)
        } else {
            super.finish()
        }
    }

    /**
     * The block is wrapped in PlayerLambda's ad handling (tag 8: a direct link within its cap shows
     * its dialog) and invoked once with isRetry = false. The shade is hidden again before that
     * invocation.
     */
    fun runWithLoading(block: (isRetry: Boolean) -> Unit) {
        binding.flyShade.visibility = View.VISIBLE
        val callback = PlayerLambda(this, block)
        binding.flyShade.visibility = View.GONE
        callback.invoke(false)
    }

    fun showDetailMode() {
        // The current player is paused and then released before the header returns, so no stream
        // keeps playing behind the detail view.
        binding.videoPlayer.currentPlayer.onVideoPause()
        binding.videoPlayer.currentPlayer.release()

        playerVisible = false
        binding.ivPlayerBack.visibility = View.GONE
        binding.ivDetailBack.visibility = View.VISIBLE
        binding.clyHeader.visibility = View.VISIBLE
        binding.clyPlayer.visibility = View.GONE
        binding.clyPlayerServer.visibility = View.GONE
        // Removes the top padding that showPlayerMode reserved for the video area.
        binding.flyCoordinatorContainer.setPadding(0, 0, 0, 0)
        scrollAppBarTo(0)
        // Triggers a data refresh each time detail mode is entered, including the call from
        // onNewIntent.
        viewModel.onRefresh()
    }

    fun showPlayerMode() {
        // 16:9
        val videoHeight = if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            DimesUtils.getScreenWidth(this)
        } else {
            DimesUtils.getScreenHeight(this) + 50
        } * 210 / 375

        appBarExpanded = false
        playerVisible = true
        binding.ivPlayerBack.visibility = View.VISIBLE
        binding.ivDetailBack.visibility = View.GONE
        binding.clyHeader.visibility = View.GONE
        binding.clyPlayer.visibility = View.VISIBLE
        binding.clyPlayerServer.visibility = View.VISIBLE
        // Pushes the coordinator content down by the video height so the tabs start below the
        // player.
        binding.flyCoordinatorContainer.setPadding(0, videoHeight, 0, 0)
        scrollAppBarTo(0)

        Tasks.addIdleHandler(IdleHandlerTask(4))
    }

    fun updatePipControls(enabled: Boolean) {
        // The PiP bar appears only when enabled and pipDataEnabled holds true; a null value counts
        // as off. The back arrow needs both enabled and playerVisible.
        binding.clyPip.visibility =
            if (enabled && PPManager.getInstance().pipDataEnabled.value == true) View.VISIBLE else View.GONE
        binding.coordinatorLayout.visibility = if (enabled) View.VISIBLE else View.GONE
        binding.ivPlayerBack.visibility = if (!enabled || !playerVisible) View.GONE else View.VISIBLE
    }

    fun getPulseAnimator(): ValueAnimator {
        // Built once and reused. It runs 0.4 → 1 → 0.4 over 1000 ms and repeats forever until
        // onDestroy cancels it and drops the reference.
        if (pulseAnimator == null) {
            pulseAnimator = ValueAnimator.ofFloat(0.4f, 1f, 0.4f).apply {
                duration = 1000
                repeatCount = ValueAnimator.INFINITE
                addUpdateListener(PulseAnimatorUpdateListener(this@PlayerActivity, 0))
            }
        }
        return pulseAnimator!!
    }

    fun handleBackPress() {
        // Back is ignored while the loading shade is shown.
        if (binding.flyShade.visibility == View.VISIBLE) {
            return
        }
        // In player mode back first returns to detail mode. Only in detail mode does it finish the
        // activity.
        if (binding.clyPlayer.visibility == View.VISIBLE) {
            showDetailMode()
            return
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing match_id extra becomes 0 and a missing sport_type becomes 1. forNumber returns
        // null for numbers the enum does not know, which leaves isFootball false.
        val matchId = intent.getLongExtra("match_id", 0)
        val sportType = PBSportType.forNumber(intent.getIntExtra("sport_type", 1))
        isFootball = sportType == PBSportType.ST_FOOTBALL

        mStreamAdapter = StreamGroupAdapter(SizeLimitedCache(this))
        binding.rvServer.layoutManager = LinearLayoutManager(binding.rvServer.context)
        binding.rvServer.adapter = mStreamAdapter

        binding.tabLayout.addOnTabSelectedListener(TabLayoutListener(this, 1))
        tabPages = arrayListOf(
            PlayerTab(),
            PlayerTab(),
            PlayerTab(),
            PlayerTab(),
        )
        // All four tab pages stay attached because the offscreen limit equals the tab count. With
        // swiping disabled, pages change only through code such as the tab listener.
        binding.viewPager.adapter = PlayerPagerAdapter(this)
        binding.viewPager.offscreenPageLimit = tabPages.size
        binding.viewPager.isUserInputEnabled = false

        containerLayoutListener = ContainerLayoutListener()
        binding.swipeRefresh.addOnLayoutChangeListener(containerLayoutListener)

        orientationUtils = OrientationUtils(this, binding.videoPlayer)
        binding.videoPlayer.setAutoFullWithSize(true)
        binding.videoPlayer.setShowFullAnimation(true)
        binding.videoPlayer.startButton.setOnClickListener(PlayerClickListener(this, 5))
        binding.videoPlayer.fullscreenButton.setOnClickListener(PlayerClickListener(this, 6))
        binding.videoPlayer.setGSYStateUiListener(PlayerActivityListener(this))

        // Observers are attached before viewModel.init is called. All are bound to this activity's
        // lifecycle, so they are removed when it is destroyed.
        viewModel.matchData.observe(this, Observer(PlayerEventListener(this, 0)))
        viewModel.matchStatusData.observe(this, Observer(PlayerEventListener(this, 1)))
        viewModel.streamGroupData.observe(this, Observer(StreamListUpdate(this)))
        viewModel.currentStream.observe(this, Observer(PlayerEventListener(this, 2)))
        viewModel.playerStreamState.observe(this, Observer(PlayerEventListener(this, 3)))
        viewModel.tabState.observe(this, Observer(PlayerEventListener(this, 4)))
        PPManager.getInstance().pipDataEnabled.observe(this, Observer(PlayerEventListener(this, 5)))
        PPManager.getInstance().pipData.observe(this, Observer(PlayerEventListener(this, 6)))

        binding.swipeRefresh.setOnRefreshListener(PlayerActivityListener(this))
        binding.tvTitle.setOnClickListener(ActionClickListener(6))
        binding.videoPlayer.setPipListener(PlayerClickListener(this, 0))
        binding.ivPlayerBack.setOnClickListener(PlayerClickListener(this, 1))
        binding.ivDetailBack.setOnClickListener(PlayerClickListener(this, 2))
        binding.ivPlay.setOnClickListener(PlayerClickListener(this, 3))
        binding.tvVideo.setOnClickListener(PlayerClickListener(this, 4))
        binding.appBar.addOnOffsetChangedListener(AppBarOffsetListener(this))

        viewModel.init(matchId, sportType)
        analytics.bindSportType(sportType)

        // On API 28 and later the window attributes are read, changed by WindowHelper and written
        // back. The write-back is what makes the change take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            WindowHelper.configure(lp)
            window.attributes = lp
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAuthErrorEvent(event: AuthErrorEvent) {
        LogUtils.d("PlayerActivity", "onAuthErrorEvent $event")

        // For example, httpCode 401 with message "Unauthorized" shows "RES-401 Unauthorized" as a
        // long toast.
        val text = "RES-${event.httpCode} ${event.message}"
        ToastUtils.showLong(ResManager.context, text)

        // Reloads only when the player is showing, because in detail mode no stream is attached.
        if (playerVisible) {
            viewModel.onReloadStream()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPPSettingsChangedEvent(event: PPSettingsChangedEvent) {
        LogUtils.d("PlayerActivity", "onPPSettingsChangedEvent $event")
        if (playerVisible) {
            viewModel.onReloadStream()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Reuses this instance for another match with the same extras and defaults as onCreate.
        val matchId = intent.getLongExtra("match_id", 0)
        val sportType = PBSportType.forNumber(intent.getIntExtra("sport_type", 1))
        isFootball = sportType == PBSportType.ST_FOOTBALL

        //重置状态，直接显示空页面
        binding.clLoadStatus.visibility = View.VISIBLE
        binding.videoPlayer.visibility = View.GONE
        binding.tabLayout.visibility = View.GONE
        binding.viewPager.visibility = View.GONE
        // Clearing url and active on every tab makes them reload content for the new match instead
        // of showing the old one.
        tabPages.forEach {
            it.active = false
            it.url = ""
        }

        isEnteredPipMode = false
        appBarExpanded = true
        // Detail mode is shown before viewModel.init, so the player from the previous match is
        // released first.
        showDetailMode()
        viewModel.init(matchId, sportType)
        analytics.bindSportType(sportType)

    }

    override fun onPictureInPictureModeChanged(isInPipMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPipMode, newConfig)
        if (!isInPipMode) {
            // Any PiP exit, whether back to full screen or by closing the PiP window, marks the
            // back stack as lost for finish.
            backstackLost = true
        }
        LogUtils.d("PlayerActivity", "onPictureInPictureModeChanged $isInPipMode")
        LogUtils.i(
            "PlayerActivity",
            "onPictureInPictureModeChanged isTaskRoot(): $isTaskRoot, mBackstackLost:$backstackLost"
        )
        LogUtils.d("onPictureInPictureModeChanged\uff1amIsEnteredPipModel $isEnteredPipMode")
        if (isInPipMode) {
            // While in PiP, the PiP bar, coordinator content and back arrow are hidden.
            updatePipControls(false)
            return
        }
        var manufacturer = Build.MANUFACTURER
        LogUtils.d("onPictureInPictureModeChanged\uff1aMANUFACTURER $manufacturer")
        // Upper-cased so that the manufacturer comparison ignores case.
        if (manufacturer.length > 0) {
            manufacturer = manufacturer.uppercase()
        }
        // On that manufacturer, when PiP was entered through this screen, the control update is
        // passed to a DelayedAction posted 50 ms later instead of running immediately.
        if (manufacturer == "HUAWEI" && isEnteredPipMode) {
            binding.root.postDelayed(DelayedAction(1, this), 50)
            return
        }
        updatePipControls(true)
    }

    override fun onResume() {
        super.onResume()

        refreshTimer?.stop()
        refreshTimer = TimerWrapper.create().start(1000, 1000, DeferredInitTask(7))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Records whether the activity resumed inside PiP. onConfigurationChanged and onStop
            // both read this value.
            isEnteredPipMode = isInPictureInPictureMode
            // Playback is resumed only outside PiP and only if onPause marked it pending, so a
            // paused video stays paused.
            if (!isInPictureInPictureMode && resumeVideoPending) {
                binding.videoPlayer.currentPlayer.onVideoResume()
                resumeVideoPending = false
            }
        } else {
            if (resumeVideoPending) {
                binding.videoPlayer.currentPlayer.onVideoResume()
                resumeVideoPending = false
            }
        }

    }

    override fun onPause() {
        super.onPause()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // In PiP the video keeps playing in the small window. Only a non-PiP pause stops
            // playback.
            if (!isInPictureInPictureMode) {
                if (binding.videoPlayer.currentState != 5) {
                    resumeVideoPending = true
                }
                binding.videoPlayer.currentPlayer.onVideoPause()
            }
        } else {
            if (binding.videoPlayer.currentState != 5) {
                resumeVideoPending = true
            }
            binding.videoPlayer.currentPlayer.onVideoPause()
        }
    }

    override fun onStop() {
        super.onStop()
        if (refreshTimer != null) {
            refreshTimer!!.stop()
        }
        // A stop after PiP was entered while the activity is no longer in PiP means the PiP window
        // was closed, so player resources are released at once instead of waiting for onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isEnteredPipMode) {
            if (!this.isInPictureInPictureMode) {
                releasePlayerResources()
                LogUtils.d("PlayerActivity onStop PIP \u6a21\u5f0f\u4e0b\u5173\u95ed\u753b\u9762\uff0c\u5f00\u542f\u56de\u6536\u8d44\u6e90")
            }
        }
    }

    public override fun onDestroy() {
        LogUtils.d("PlayerActivity onDestroy ")
        // releasePlayerResources may already have run in onStop. The orientationUtils null check
        // keeps its listener from being released twice.
        releasePlayerResources()
        fadeAnimator?.apply {
            if (isRunning) pause()
        }
        pulseAnimator?.let {
            it.cancel()
        }
        // Cleared so that a later getPulseAnimator call would build a fresh animator.
        pulseAnimator = null
        binding.swipeRefresh.removeOnLayoutChangeListener(containerLayoutListener)

        // P2P and VideoHelper are shut down before super.onDestroy, while the activity still
        // exists.
        PPManager.getInstance().stopP2p()
        VideoHelper.release()

        super.onDestroy()
    }

    fun releasePlayerResources() {
        if (videoLayoutListener != null) {
            binding.videoPlayer.removeOnLayoutChangeListener(videoLayoutListener)
        }
        // Clears the view model, removes the orientation listener and then releases the video
        // player. Callers rely on the player being fully stopped afterwards.
        viewModel.clear()
        if (orientationUtils != null) {
            orientationUtils!!.releaseListener()
        }
        orientationUtils = null
        binding.videoPlayer.releasePlayer()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rotation handling is skipped while the PiP flag is set, so the PiP window never switches
        // into fullscreen.
        if (isEnteredPipMode) {
            return
        }
        orientation = newConfig.orientation
        if (binding.clyPlayer.visibility == View.VISIBLE) {
            // Acts only when the player section is showing and the play button is hidden, that is,
            // only while a stream is active.
            if (binding.ivPlay.visibility != View.VISIBLE) {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (!binding.videoPlayer.isIfCurrentIsFullscreen) {
                        // The fullscreen animation is turned off for the switch triggered by
                        // rotation and turned back on afterwards, so button-driven fullscreen
                        // stays animated.
                        binding.videoPlayer.setShowFullAnimation(false)
                        binding.videoPlayer.startWindowFullscreen(this, false, true)
                        binding.videoPlayer.setShowFullAnimation(true)
                    }
                } else {
                    if (binding.videoPlayer.isIfCurrentIsFullscreen) {
                        binding.videoPlayer.onBackFullscreen()
                    }
                }
            }
        }
    }

    fun scrollAppBarTo(offset: Int) {
        LogUtils.d("PlayerActivity", "scrollTabToTop:$offset")
        if (tabPosition == offset) {
            return
        }
        // 移动AppBar至Tab顶端，并完全展开
        val appbarParams = binding.appBar.layoutParams as CoordinatorLayout.LayoutParams
        // The cast requires the app bar to sit in a CoordinatorLayout with AppBarLayout.Behavior.
        // Any other parent or behavior throws ClassCastException.
        val behavior = appbarParams.behavior as AppBarLayout.Behavior
        behavior.setTopAndBottomOffset(offset)

        // Each active tab with a view stops its web view's scroll and resets it to the top, so the
        // content lines up with the new app bar offset.
        tabPages.forEach { tab ->
            if (tab.active && tab.view != null) {
                if (tab.webView != null) {
                    tab.webView?.stopScroll()
                }
                tab.webView?.scrollTo(0, 0)
            }
        }
    }
}
