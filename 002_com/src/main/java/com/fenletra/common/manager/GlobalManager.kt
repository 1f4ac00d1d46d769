/*
 * The device's identity and region. refreshGlobalInfo fetches the common params (then posts
 * RBOnlineParamsUpdatedEvent) and the user's region (CommonRepository) in the background and saves
 * them; getUserInfoOrDef reads the saved region, or an empty one before the first answer.
 */
package com.fenletra.common.manager

import android.util.Base64
import com.fenletra.common.constants.Constants
import com.fenletra.common.http.ApiConfig
import com.fenletra.common.model.event.RBOnlineParamsUpdatedEvent
import com.fenletra.common.repository.api.DataAPI
import com.fenletra.common.repository.impl.CommonRepository
import com.fenletra.common.utils.LogUtils
import com.fenletra.common.utils.MixedConfig
import com.fenletra.common.utils.SPUtils
import com.fenletra.data.proto.api.PBUserInfo
import java.util.UUID
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

object GlobalManager {
    private const val TAG = "GlobalManager"

    fun getUserInfoOrDef(): PBUserInfo =
        try {
            PBUserInfo.parseFrom(Base64.decode(MixedConfig.get(Constants.KEY_USER_INFO, ""), Base64.NO_WRAP))
        } catch (e: Exception) {
            PBUserInfo.getDefaultInstance()
        }

    /** A random id made on first use and kept. */
    fun getDeviceId(): String {
        val context = ResManager.context
        return SPUtils.getString(context, Constants.KEY_DEVICE_ID).ifEmpty {
            UUID.randomUUID().toString().also { SPUtils.putString(context, Constants.KEY_DEVICE_ID, it) }
        }
    }

    @OptIn(DelicateCoroutinesApi::class)
    fun refreshGlobalInfo(): Job = GlobalScope.launch(Dispatchers.IO) {
        val repository = CommonRepository(ApiConfig.createApi(DataAPI::class.java))
        repository.getCommonParams().collect {
            if (it.success) {
                ParamsManager.update(it.data!!)
                EventBus.getDefault().post(RBOnlineParamsUpdatedEvent())
            } else {
                LogUtils.w(TAG, "params failed: ${it.message}")
            }
        }
        repository.getUserInfo().collect {
            if (it.success) {
                MixedConfig.set(Constants.KEY_USER_INFO, Base64.encodeToString(it.data!!.toByteArray(), Base64.NO_WRAP))
            } else {
                LogUtils.w(TAG, "user info failed: ${it.message}")
            }
        }
    }
}
