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
import com.google.android.gms.internal.measurement.t3_2
import com.fenletra.common.manager.LanguageManager
import com.fenletra.common.model.enums.Language
import com.fenletra.common.model.event.StubEvent
import com.fenletra.common.utils.AppManager
import com.fenletra.common.utils.GA
import com.fenletra.common.utils.TimerWrapper
import dc.GlobalScope
import dc.e0_2
import dc.launch
import f4.g_2
import hd.EventBus
import hd.EventBusException
import hd.FindState
import hd.Subscribe
import hd.SubscriberMethod
import hd.SubscriberMethodFinder
import hd.Subscription
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.android.AndroidComponentsImpl
import java.lang.reflect.Method
import java.util.Locale
import java.util.logging.Level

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
        val language: Language = LanguageManager.getLanguage()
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
            GlobalScope.launch(e0_2.b) {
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
        // 注册当前页面为EventBus订阅者
        val eventBus = EventBus.b()
        // When g_2.e() holds, reading AndroidComponentsImpl.c forces that class to load. If it is
        // missing, the ClassNotFoundException is turned into a RuntimeException with setup advice.
        if (g_2.e()) {
            try {
                AndroidComponentsImpl.c
            } catch (e: ClassNotFoundException) {
                throw RuntimeException("It looks like you are using EventBus on Android, make sure to add the \"eventbus\" Android library to your dependencies.")
            }
        }
        val subscriberClass: Class<*> = javaClass
        // The cache is keyed by the concrete subclass, so each activity class is scanned once and
        // later onStart calls reuse the stored list.
        val methodCache = SubscriberMethodFinder.a
        var subscriberMethods = methodCache.get(subscriberClass) as List<*>?
        if (subscriberMethods == null) {
            val findState: FindState = SubscriberMethodFinder.b()
            findState.g = subscriberClass
            findState.b = false
            while (true) {
                // The loop ends once findState.g has been set to null, either after a fallback
                // scan or on reaching a platform superclass.
                val clazz: Class<*> = findState.g as Class<*>? ?: break
                val methods: Array<Method> = try {
                    clazz.declaredMethods
                } catch (e: Throwable) {
                    val publicMethods: Array<Method> = try {
                        (findState.g as Class<*>).methods
                    } catch (e1: LinkageError) {
                        val message = t3_2.j(
                            "Could not inspect methods of " + (findState.g as Class<*>).name,
                            ". Please make this class visible to EventBus annotation processor to avoid reflection."
                        )
                        throw EventBusException(message, e1)
                    }
                    findState.b = true
                    publicMethods
                }
                for (method in methods) {
                    val modifiers = method.modifiers
                    // public,且不是abstract/static/bridge/synthetic
                    if ((modifiers and 1) != 0 && (modifiers and 0x1448) == 0) {
                        val parameterTypes = method.parameterTypes
                        // Only methods with exactly one parameter qualify, and that parameter's
                        // type is the event type they receive.
                        if (parameterTypes.size == 1) {
                            val annotation = method.getAnnotation(Subscribe::class.java)
                            if (annotation != null) {
                                val eventType = parameterTypes[0]
                                val anyMethodByEventType = findState.d_2 as HashMap<Any?, Any?>
                                // put returns the previous entry for this event type, so null
                                // means this is the first method seen for it and it is added at
                                // once.
                                val existing = anyMethodByEventType.put(eventType, method)
                                val added: Boolean
                                if (existing == null) {
                                    added = true
                                } else {
                                    // On the first clash the earlier Method must pass findState.b,
                                    // otherwise an IllegalStateException is thrown. The entry is
                                    // then replaced by findState itself, so later clashes skip
                                    // re-checking that earlier method and only check the new one.
                                    if (existing is Method) {
                                        if (!findState.b(existing, eventType)) {
                                            throw IllegalStateException()
                                        }
                                        anyMethodByEventType.put(eventType, findState)
                                    }
                                    added = findState.b(method, eventType)
                                }
                                if (added) {
                                    val threadMode = annotation.threadMode
                                    (findState.c as ArrayList<Any?>).add(
                                        SubscriberMethod(method, eventType, threadMode, annotation.priority, annotation.sticky)
                                    )
                                }
                            }
                        }
                    }
                }
                if (findState.b) {
                    findState.g = null
                    continue
                }
                val superclass = (findState.g as Class<*>).superclass
                findState.g = superclass
                val name = superclass.name
                // Example: for MyActivity extending BaseActivity, the walk scans MyActivity and
                // then BaseActivity, where onStubEvent is found. It stops at AppCompatActivity
                // because that class's name starts with "androidx.".
                if (!name.startsWith("java.") && !name.startsWith("javax.") && !name.startsWith("android.")
                    && !name.startsWith("androidx.")) {
                    continue
                }
                findState.g = null
            }
            val foundMethods = SubscriberMethodFinder.a(findState)
            subscriberMethods = foundMethods
            // No @Subscribe method is an error. The stub method below ensures every subclass has
            // at least one.
            if (foundMethods.isEmpty()) {
                throw EventBusException("Subscriber " + subscriberClass
                        + " and its super classes have no public methods with the @Subscribe annotation")
            }
            methodCache.put(subscriberClass, subscriberMethods)
        }
        // Every method is registered while holding the bus lock, so other threads never see a
        // partial registration of this activity.
        synchronized(eventBus) {
            for (subscriberMethod in subscriberMethods as List<SubscriberMethod>) {
                eventBus.i(this, subscriberMethod)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // 注销EventBus订阅
        val eventBus = EventBus.b()
        synchronized(eventBus) {
            // A null here means this instance was never registered or has already been removed. In
            // that case only a warning is logged.
            val subscribedTypes = eventBus.b.get(this) as List<*>?
            if (subscribedTypes != null) {
                for (eventType in subscribedTypes as List<Class<*>>) {
                    val subscriptions = eventBus.a.get(eventType) as MutableList<*>?
                    if (subscriptions != null) {
                        var size = subscriptions.size
                        var i = 0
                        while (i < size) {
                            val subscription = subscriptions[i] as Subscription
                            // Matching is by identity, so subscriptions of other instances of the
                            // same activity class are kept.
                            if (subscription.a === this) {
                                subscription.c = false
                                // After removeAt, stepping i and size back keeps the index on the
                                // element that slid into place. With [this, other, this], i visits
                                // 0 (removed), 0 (kept), then 1 (removed), and the loop ends with
                                // size 1.
                                subscriptions.removeAt(i)
                                i--
                                size--
                            }
                            i++
                        }
                    }
                }
                // Dropping the entry makes a second onStop without an onStart reach the warning
                // branch instead of scanning again.
                eventBus.b.remove(this)
            } else {
                eventBus.p.a(Level.WARNING,
                    "Subscriber to unregister was not registered before: " + javaClass.toString())
            }
        }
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
