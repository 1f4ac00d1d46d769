/*
 * Builds asynchronous Handlers, whose messages are not held back by synchronization barriers,
 * choosing the creation route by platform level.
 */
package app.main.handler

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object HandlerFactory {
  @Volatile
  private var choreographer: Choreographer? = null

  init {
    // Wrap the main looper's handler; a failure here is swallowed
    runCatching { HandlerWrapper(createHandler(Looper.getMainLooper())) }.getOrNull()
  }

  fun createHandler(looper: Looper): Handler {
    // API 28 and later expose the static createAsync factory, reached by reflection.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      val method = Handler::class.java.getDeclaredMethod(
        "createAsync",
        Looper::class.java
      )
      method.invoke(null, looper) as Handler
    } else {
      // Older levels try the hidden constructor whose Boolean makes it async, falling back to an
      // ordinary Handler.
      try {
        val constructor = Handler::class.java.getDeclaredConstructor(
          Looper::class.java,
          Handler.Callback::class.java,
          Boolean::class.java
        )
        constructor.newInstance(looper, null, true)
      } catch (e: NoSuchMethodException) {
        Handler(looper)
      }
    }
  }
}
