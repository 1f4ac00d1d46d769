package com.fenletra.common.manager

import android.app.Application
import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.fenletra.common.model.enums.Language
import com.fenletra.common.utils.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The language job: the device language is picked up and kept, and a chosen language is stored and applied. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "es-rES", application = Application::class)
class LanguageManagerTest {
    @Test
    fun storesAndAppliesTheLanguage() {
        val app = RuntimeEnvironment.getApplication()
        ResManager.get().initContext(app)

        val base = LanguageManager.updateBaseContextLocale(app)
        assertEquals(Language.ES, LanguageManager.language)
        assertEquals("es", base.resources.configuration.locales[0].language)
        assertEquals("es", SPUtils.getString(app, "language"))

        LanguageManager.onUpdateLanguage(Language.PT)
        assertEquals("pt", SPUtils.getString(app, "language"))
        assertEquals("pt", app.resources.configuration.locales[0].language)
        assertEquals("Português", app.getString(LanguageManager.language.stringId))
    }
}
