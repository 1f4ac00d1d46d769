/*
 * Holds the application context for code that has no Context of its own. App.onCreate calls
 * ResManager.get().initContext(app) first thing; every later read goes through ResManager.context.
 */
package com.fenletra.common.manager

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

class ResManager private constructor() {

    fun initContext(context: Context) {
        Companion.context = context.applicationContext ?: context
    }

    companion object {
        private val instance = ResManager()

        lateinit var context: Context

        fun get(): ResManager = instance

        fun getDrawable(id: Int): Drawable? = ContextCompat.getDrawable(context, id)
    }
}
