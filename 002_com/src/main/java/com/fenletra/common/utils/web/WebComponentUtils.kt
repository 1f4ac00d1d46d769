/*
 * Web set-up that follows the app language: after a language change the web view pool is filled again.
 */
package com.fenletra.common.utils.web

import android.app.Application
import com.fenletra.common.widget.WebPool

object WebComponentUtils {
    @JvmStatic
    fun initWebComponents(app: Application) {
        WebPool.INSTANCE.initPool()
    }
}
