/*
 * Builds one shared OkHttpClient with a disk cache, timeouts and interceptors, and hands out API
 * interfaces backed by reflection proxies. createApi maps the interface class to a base URL from
 * ParamsManager and gets a Retrofit for it, reusing one per distinct URL from retrofitKV. It then
 * checks that the interface tree has no type parameters and wraps everything in a
 * java.lang.reflect.Proxy. cleanConnectionPool acts on the same client that every Retrofit shares.
 */
package com.fenletra.common.http

import com.fenletra.common.AppEnv
import com.fenletra.common.http.converter.StringConverterFactory
import com.fenletra.common.http.interceptor.CacheInterceptor
import com.fenletra.common.http.interceptor.HostSelectionInterceptor
import com.fenletra.common.http.interceptor.NetworkInterceptor
import com.fenletra.common.http.ssl.OkCompat
import com.fenletra.common.manager.ParamsManager
import com.fenletra.common.manager.ResManager
import com.fenletra.common.repository.api.DataAPI
import com.fenletra.common.repository.api.LiveAPI
import com.fenletra.common.repository.api.PaymentAPI
import com.fenletra.common.utils.LogUtils
import ed.b_2
import oc.Cache
import oc.ConnectionPool
import oc.HttpUrl
import oc.OkHttpClient
import oc.a0_2
import oc.h0_2
import qd.Platform
import qd.Retrofit
import qd.q0_2
import java.io.File
import java.lang.reflect.Proxy
import java.util.ArrayDeque
import java.util.Collections
import java.util.LinkedHashMap
import java.util.Objects
import java.util.concurrent.TimeUnit

/**
 * api配置类
 */
object ApiConfig {
    /**
     * The class's simple name, "ApiConfig", used as the log tag when a new Retrofit is built.
     */
    private val TAG: String = ApiConfig::class.java.getSimpleName()

    /**
     * retrofit的缓存池
     */
    private val retrofitKV: MutableMap<String, Retrofit> = LinkedHashMap()

    /**
     * Built once in init and shared by every Retrofit instance and by cleanConnectionPool.
     */
    val httpClient: OkHttpClient

    init {
        val httpClientBuilder: h0_2 = OkCompat.applyCompat(h0_2())
        val connectionPool: ConnectionPool = ConnectionPool(2, 60, TimeUnit.SECONDS)
        httpClientBuilder.b = connectionPool
        // The same 12-second value is applied through three separate builder calls.
        val timeout: Long = 12
        httpClientBuilder.b(timeout, TimeUnit.SECONDS)
        httpClientBuilder.f(timeout, TimeUnit.SECONDS)
        httpClientBuilder.h(timeout, TimeUnit.SECONDS)
        // 1024L * 1024 * 50 is 52,428,800 bytes (50 MiB), stored in an "apiCache" folder under the
        // app cache directory.
        val cache: Cache = Cache(File(ResManager.getContext().getCacheDir(), "apiCache"), 1024L * 1024 * 50)
        httpClientBuilder.k = cache
        // These interceptors are added in the order HostSelection, Network, Cache.
        httpClientBuilder.a(HostSelectionInterceptor())
        httpClientBuilder.a(NetworkInterceptor())
        httpClientBuilder.a(CacheInterceptor())
        // The logging interceptor is added only when AppEnv.isDebug() returns true. It goes into
        // httpClientBuilder.d rather than through a(...).
        if (AppEnv.isDebug()) {
            val logInterceptor: b_2 = b_2()
            logInterceptor.b = 3
            httpClientBuilder.d.add(logInterceptor)
        }
        httpClient = OkHttpClient(httpClientBuilder)
    }

    /**
     * 根据不同的地址返回retrofit客户端
     */
    private fun createRetrofitClient(baseUrl: String): Retrofit {
        // The cache key is the exact base URL string, so DataAPI and PaymentAPI, which both use
        // getDataAPI(), share one instance.
        var retrofit: Retrofit? = retrofitKV.get(baseUrl)
        if (retrofit != null) {
            return retrofit
        }
        LogUtils.d(TAG, "createRetrofitClient for $baseUrl")
        val converterFactories: MutableList<Any?> = ArrayList()
        val callFactories: MutableList<Any?> = ArrayList()
        Objects.requireNonNull(httpClient, "client == null")
        Objects.requireNonNull(baseUrl, "baseUrl == null")
        val urlBuilder = a0_2()
        urlBuilder.e(null, baseUrl)
        val httpUrl: HttpUrl = urlBuilder.b()
        // baseUrl必须以/结尾
        val pathSegments = httpUrl.f
        // The check passes only when the last path segment is empty. A path ending "/v1/" passes,
        // while one ending "/v1" has last segment "v1" and throws.
        if ("" != pathSegments.get(pathSegments.size - 1)) {
            throw IllegalArgumentException("baseUrl must end in /: $httpUrl")
        }
        converterFactories.add(qd.b_2(2))
        converterFactories.add(StringConverterFactory())
        val callbackExecutor = Platform.a
        val builtInFactories = Platform.c
        // callFactories stays empty, so the call adapters are only the platform defaults built for
        // callbackExecutor.
        val callAdapterFactories: MutableList<Any?> = ArrayList(callFactories)
        val defaultCallAdapterFactories = builtInFactories.a(callbackExecutor)
        callAdapterFactories.addAll(defaultCallAdapterFactories)
        val defaultConverterFactories = builtInFactories.b()
        val allConverterFactories: MutableList<Any?> =
            ArrayList(converterFactories.size + 1 + defaultConverterFactories.size)
        // The final converter order is qd.b_2(0), then qd.b_2(2), StringConverterFactory, and last
        // the platform defaults.
        allConverterFactories.add(qd.b_2(0))
        allConverterFactories.addAll(converterFactories)
        allConverterFactories.addAll(defaultConverterFactories)
        val unmodifiableConverterFactories = Collections.unmodifiableList(allConverterFactories)
        val unmodifiableCallAdapterFactories = Collections.unmodifiableList(callAdapterFactories)
        defaultCallAdapterFactories.size
        retrofit = Retrofit(httpClient, httpUrl, unmodifiableConverterFactories, unmodifiableCallAdapterFactories, callbackExecutor)
        retrofitKV.put(baseUrl, retrofit)
        return retrofit
    }

    /**
     *
     * 说明:获取retrofit客户端
     *
     */
    private fun <T> getRetrofit(cls: Class<T>): Retrofit {
        val retrofit: Retrofit
        // Classes are compared by equality, so only these three interfaces are accepted. Any other
        // class fails here, before createApi checks whether it is an interface.
        if (cls == DataAPI::class.java) {
            retrofit = createRetrofitClient(ParamsManager.getDataAPI())
        } else if (cls == LiveAPI::class.java) {
            retrofit = createRetrofitClient(ParamsManager.getLiveAPI())
        } else if (cls == PaymentAPI::class.java) {
            retrofit = createRetrofitClient(ParamsManager.getDataAPI())
        } else {
            throw IllegalArgumentException("Unknown API config ${cls.getSimpleName()}")
        }
        return retrofit
    }

    fun <T> createApi(t: Class<T>): T {
        val retrofit: Retrofit = getRetrofit(t)
        if (!t.isInterface()) {
            throw IllegalArgumentException("API declarations must be interfaces.")
        }
        // 接口及其父接口都不能带泛型参数
        val deque = ArrayDeque<Class<*>>(1)
        deque.add(t)
        while (!deque.isEmpty()) {
            val candidate: Class<*> = deque.removeFirst()
            if (candidate.getTypeParameters().size != 0) {
                val builder = StringBuilder("Type parameters are unsupported on ")
                builder.append(candidate.getName())
                if (candidate !== t) {
                    builder.append(" which is an interface of ")
                    builder.append(t.getName())
                }
                throw IllegalArgumentException(builder.toString())
            }
            Collections.addAll(deque, *candidate.getInterfaces())
        }
        @Suppress("UNCHECKED_CAST")
        return Proxy.newProxyInstance(t.getClassLoader(), arrayOf<Class<*>>(t), q0_2(retrofit, t)) as T
    }

    /**
     * 清空全部连接池
     */
    fun cleanConnectionPool() {
        // Any Throwable from reading or calling the pool is logged and swallowed, so callers never
        // see a failure.
        try {
            val connectionPool: ConnectionPool = httpClient.b
            connectionPool.a()
        } catch (t: Throwable) {
            LogUtils.e("cleanConnectionPool#API", "cleanConnectionPool failed", t)
        }
    }
}
