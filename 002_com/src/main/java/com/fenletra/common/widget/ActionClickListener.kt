/*
 * Routes a view click by the action code the listener was built with. Codes 0 to 5 each pick a
 * fixed handler; any other value falls through to PPManager's switch.
 */
package com.fenletra.common.widget

import android.view.View

import com.fenletra.common.manager.PPManager
import com.fenletra.common.manager.ParamsManager
import com.fenletra.common.utils.AppManager
import com.fenletra.common.utils.SystemIntents

class ActionClickListener(val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            ACTION_PLAYER_GO_BACK -> HLSVideoPlayer.onBackClick(view)
            // Both buy codes share this path. If ParamsManager gives no link, nothing happens;
            // otherwise the current activity must be non-null or the !! throws.
            ACTION_ACTIVATION_BUY, ACTION_ACTIVATION_BUY_AGAIN -> ParamsManager.getPaymentBuyLink()?.let {
                SystemIntents.toBrowser(
                    AppManager.currentActivity()!!,
                    it,
                    type = 2
                )
            }

            ACTION_ACTIVATION_HELP, ACTION_ACTIVATION_HELP_AGAIN -> ParamsManager.getPaymentHelpLink()
                ?.let { SystemIntents.toBrowser(AppManager.currentActivity()!!, it, type = 2) }

            ACTION_NONE -> {}
            else -> {
                // Any code outside 0 to 5 lands here, so an unrecognised action toggles the switch
                // rather than doing nothing.
                PPManager.getInstance().onClickSwitch()
            }
        }
    }

    companion object {
        const val ACTION_PLAYER_GO_BACK = 0
        const val ACTION_ACTIVATION_BUY = 1
        const val ACTION_ACTIVATION_HELP = 2
        const val ACTION_ACTIVATION_BUY_AGAIN = 3
        const val ACTION_ACTIVATION_HELP_AGAIN = 4
        const val ACTION_NONE = 5
    }
}
