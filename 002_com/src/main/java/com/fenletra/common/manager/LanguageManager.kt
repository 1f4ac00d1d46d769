/*
 * Holds the app's current Language in memory and applies it to Android resources. On first use it
 * picks the saved key from SPUtils. Failing that, it matches the device locale's language code
 * against Language.key and saves the match, and otherwise it falls back to EN.
 * updateBaseContextLocale runs that one-time pick and returns a context carrying the locale, while
 * onUpdateLanguage saves a new choice and reconfigures ResManager.context.
 */
package com.fenletra.common.manager

import android.content.Context
import android.os.Build
import com.fenletra.common.model.enums.Language
import com.fenletra.common.utils.SPUtils
import java.util.Locale

object LanguageManager {
    private var initStatus = false
    val mLanguages: Array<Language> = Language.values()
    private var mCurrentLanguage = Language.EN

    val language: Language
        get() = mCurrentLanguage

    /**
     * From Android N on, the first entry of the locale list is used.
     */
    private fun getLocaleLanguage(context: Context): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales.get(0).language
        } else {
            context.resources.configuration.locale.language
        }
    }

    /**
     * initStatus is set first, so the lookup runs once per process and later calls ignore their
     * context. For example, with no saved key and device language "de" unmatched, the result is
     * EN. Nothing is saved in that case, so a later launch checks the locale again.
     */
    private fun initLanguage(context: Context) {
        if (initStatus) {
            return
        }
        initStatus = true
        val key = SPUtils.getString(context, "language")
        var language: Language? = null
        if (key.isNotEmpty()) {
            for (l in mLanguages) {
                if (key == l.key) {
                    language = l
                    break
                }
            }
        }
        if (language == null) {
            val localeLanguage = getLocaleLanguage(context)
            for (l in mLanguages) {
                if (localeLanguage == l.key) {
                    language = l
                    break
                }
            }
            if (language != null) {
                SPUtils.putString(context, "language", language.key)
            }
        }
        if (language == null) {
            language = Language.EN
        }
        mCurrentLanguage = language
    }

    /**
     * Changes the configuration of ResManager.context's resources in place but leaves the JVM
     * default Locale alone.
     */
    private fun updateAppLanguage() {
        val config = ResManager.context.resources.configuration
        val locale = Locale(mCurrentLanguage.language, mCurrentLanguage.country)
        config.setLocale(locale)
        ResManager.context.resources.updateConfiguration(config, ResManager.context.resources.displayMetrics)
    }

    fun onUpdateLanguage(language: Language) {
        SPUtils.putString(ResManager.context, "language", language.key)
        mCurrentLanguage = language
        updateAppLanguage()
    }

    /**
     * Also sets the JVM default Locale, which onUpdateLanguage does not.
     */
    fun updateBaseContextLocale(context: Context): Context {
        initLanguage(context)
        val locale = Locale(mCurrentLanguage.language, mCurrentLanguage.country)
        Locale.setDefault(locale)
        val config = context.resources.configuration
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }
}
