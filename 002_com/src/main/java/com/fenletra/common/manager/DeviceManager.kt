/*
 * Watches the default network, and when it switches to a different one, clears PlayerManager and
 * refreshes GlobalManager's info on an IO coroutine. init must be called with a Context to
 * register the callback.
 */
package com.fenletra.common.manager

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import com.fenletra.common.utils.LogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object DeviceManager {

    private val TAG = DeviceManager::class.java.simpleName

    /**
     * 初始化设备管理器
     * @param context 用于注册网络变化监听
     */
    @JvmStatic
    fun init(context: Context) {
        registerNetworkCallback(context)
    }

    /**
     * 网络变化时调用
     */
    private fun onNetworkChanged() {
        // The clear runs on the callback's thread. The refresh is launched in GlobalScope, so it
        // is not tied to any caller and does not block the callback.
        PlayerManager.clear()

        GlobalScope.launch(Dispatchers.IO) {
            GlobalManager.refreshGlobalInfo()
        }
    }

    /**
     * 注册网络变化监听
     */
    private fun registerNetworkCallback(context: Context) {
        try {
            val connectivityManager = 
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            
            if (connectivityManager == null) {
                LogUtils.w(TAG,"ConnectivityManager not available")
                return
            }
            
            val networkCallback = object : ConnectivityManager.NetworkCallback() {
                private var lastNetwork: Network? = null
                
                override fun onAvailable(network: Network) {
                    // The first network seen is only recorded. A change is reported only when a
                    // later onAvailable brings a network different from the last one, so returning
                    // to the same network after a loss does not count.
                    if (lastNetwork != null && lastNetwork != network) {
                        LogUtils.i(TAG,"Network changed, pls clear env")
                        DeviceManager.onNetworkChanged()
                    }
                    
                    lastNetwork = network
                }
            }

            // registerDefaultNetworkCallback exists from Android N. Older versions instead watch
            // any network with internet capability.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                connectivityManager.registerDefaultNetworkCallback(networkCallback)
            } else {
                val request = NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build()
                connectivityManager.registerNetworkCallback(request, networkCallback)
            }
            
            LogUtils.i(TAG, "Network callback registered")
        } catch (e: Exception) {
            LogUtils.e(TAG,"Failed to register network callback: ${e.message}")
        }
    }
}
