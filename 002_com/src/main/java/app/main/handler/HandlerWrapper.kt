/*
 * Holds an async Handler made by HandlerFactory.createHandler for posting work to its looper.
 */
package app.main.handler

import android.os.Handler

class HandlerWrapper(val handler: Handler) {
    fun post(runnable: Runnable): Boolean = handler.post(runnable)
}
