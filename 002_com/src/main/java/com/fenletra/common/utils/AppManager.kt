/*
 * The app's open activities, newest last; currentActivity is the one on top.
 */
package com.fenletra.common.utils

import android.app.Activity
import java.util.concurrent.CopyOnWriteArrayList

object AppManager {
    private val activities = CopyOnWriteArrayList<Activity>()

    @JvmStatic
    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    @JvmStatic
    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    @JvmStatic
    fun currentActivity(): Activity? = activities.lastOrNull()
}
