/*
 * Applies the language chosen in LanguageManager to each activity, keeps the activity listed in
 * AppManager from onCreate to onDestroy, and while resumed runs a timer that reports the page as
 * alive through GA. Between onStart and onStop it registers itself with EventBus: it scans its
 * class hierarchy by reflection for @Subscribe methods, caches what it finds per concrete class,
 * and on stop removes every subscription that points at this instance. Subclasses supply pageTag,
 * which labels the alive reports.
 */
package com.fenletra.common.base

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.fenletra.common.manager.LanguageManager
import com.fenletra.common.model.enums.Language
import com.fenletra.common.model.event.StubEvent
import com.fenletra.common.utils.AppManager
import com.fenletra.common.utils.GA
import com.fenletra.common.utils.TimerWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale

/**
 * Activity基类
 */
public abstract class BaseActivity : AppCompatActivity() {
    /**
     * Created in onCreate and read from the timer task started in onResume, which checks it for
     * null before use.
     */
    var mGA: GA? = null
    /**
     * Holds the timer of the current resume; onPause stops it, so a paused activity sends no alive
     * reports.
     */
    private var mReporter: TimerWrapper? = null

    /**
     * Passed to reportAppAlive on every timer tick to tell the pages apart.
     */
    abstract val pageTag: String?

    override fun attachBaseContext(newBase: Context) {
        // The language is set as the JVM default locale and on the incoming context's
        // configuration before super.attachBaseContext runs. For example, a Language with language
        // "en" and country "US" becomes Locale en_US.
        val language: Language = LanguageManager.language
        val locale: Locale = Locale(language.language, language.country)
        Locale.setDefault(locale)
        val config: Configuration = newBase.getResources().getConfiguration()
        config.setLocale(locale)
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with removeActivity in onDestroy, so AppManager sees each activity only while it
        // is alive.
        AppManager.addActivity(this)
        mGA = GA.create(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        AppManager.removeActivity(this)
    }

    override fun onResume() {
        super.onResume()
        // A new timer is created on every resume, with 30 * 1000 passed as the Long 30000. Because
        // onPause stops the previous one, only one runs per activity at a time.
        mReporter = TimerWrapper.create().start(1, (30 * 1000).toLong(), Runnable {
            // Each tick launches a coroutine on GlobalScope, so the report itself does not run on
            // the timer's Runnable.
            GlobalScope.launch(Dispatchers.IO) {
                if (null != mGA) {
                    mGA!!.reportAppAlive(pageTag)
                }
            }
        })
    }

    override fun onPause() {
        super.onPause()
        mReporter?.stop()
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    fun updateLanguage(language: Language) {
        // Only this activity's resources are updated. Unlike attachBaseContext, neither
        // Locale.setDefault nor LanguageManager is touched here.
        val config: Configuration = getResources().getConfiguration()
        config.setLocale(Locale(language.language, language.country))
        val resources: Resources = getResources()
        resources.updateConfiguration(config, resources.getDisplayMetrics())
    }

    /**
     * 空的订阅回调,保证注册时至少有一个@Subscribe方法
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onStubEvent(event: StubEvent) {
    }
}
