/*
 * A bound service that FixPIPBaseBindingActivity starts and binds on Android 12 and later, so the
 * app keeps a started component while its player is in picture-in-picture.
 */
package com.fenletra.common.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

class FixPIPService : Service() {
    private val binder = Binder()

    override fun onBind(intent: Intent?): IBinder = binder
}
