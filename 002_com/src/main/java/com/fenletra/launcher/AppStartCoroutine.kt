/*
 * The app-start work that App.onCreate launches on Dispatchers.IO in the main process: it fetches the common
 * params and the user's region (GlobalManager.refreshGlobalInfo, which posts RBOnlineParamsUpdatedEvent for the
 * screens that wait for them, such as SplashActivity). App hands it to launch as the coroutine block (arity 2:
 * the scope and the continuation).
 */
package com.fenletra.launcher

import com.fenletra.common.manager.GlobalManager
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

@Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
class AppStartCoroutine(arity: Int, completion: Continuation<*>?) : (CoroutineScope, Continuation<*>) -> Any? {
    private val body: suspend CoroutineScope.() -> Unit = {
        GlobalManager.refreshGlobalInfo().join()
    }

    override fun invoke(scope: CoroutineScope, continuation: Continuation<*>): Any? =
        (body as (CoroutineScope, Continuation<*>) -> Any?).invoke(scope, continuation)
}
