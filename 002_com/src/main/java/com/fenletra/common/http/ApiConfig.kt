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
import okhttp3.Cache
import okhttp3.ConnectionPool
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.protobuf.ProtoConverterFactory
import java.io.File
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
        val httpClientBuilder: OkHttpClient.Builder = OkCompat.actions(OkHttpClient.Builder())
        val connectionPool: ConnectionPool = ConnectionPool(2, 60, TimeUnit.SECONDS)
        httpClientBuilder.connectionPool(connectionPool)
        // The same 12-second value is applied through three separate builder calls.
        val timeout: Long = 12
        httpClientBuilder.connectTimeout(timeout, TimeUnit.SECONDS)
        httpClientBuilder.readTimeout(timeout, TimeUnit.SECONDS)
        httpClientBuilder.writeTimeout(timeout, TimeUnit.SECONDS)
        // 1024L * 1024 * 50 is 52,428,800 bytes (50 MiB), stored in an "apiCache" folder under the
        // app cache directory.
        val cache: Cache = Cache(File(ResManager.context.getCacheDir(), "apiCache"), 1024L * 1024 * 50)
        httpClientBuilder.cache(cache)
        // These interceptors are added in the order HostSelection, Network, Cache.
        httpClientBuilder.addInterceptor(HostSelectionInterceptor())
        httpClientBuilder.addInterceptor(NetworkInterceptor())
        httpClientBuilder.addInterceptor(CacheInterceptor())
        // The logging interceptor is added only when AppEnv.isDebug() returns true. It goes into
        // the network interceptors rather than through addInterceptor(...).
        if (AppEnv.INSTANCE.isDebug()) {
            val logInterceptor = HttpLoggingInterceptor()
            logInterceptor.level = HttpLoggingInterceptor.Level.BODY
            httpClientBuilder.networkInterceptors().add(logInterceptor)
        }
        httpClient = httpClientBuilder.build()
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
        val converterFactories: MutableList<Converter.Factory> = ArrayList()
        Objects.requireNonNull(httpClient, "client == null")
        Objects.requireNonNull(baseUrl, "baseUrl == null")
        val httpUrl: HttpUrl = baseUrl.toHttpUrl()
        // baseUrl必须以/结尾
        val pathSegments = httpUrl.pathSegments
        // The check passes only when the last path segment is empty. A path ending "/v1/" passes,
        // while one ending "/v1" has last segment "v1" and throws.
        if ("" != pathSegments.get(pathSegments.size - 1)) {
            throw IllegalArgumentException("baseUrl must end in /: $httpUrl")
        }
        converterFactories.add(ProtoConverterFactory.create())
        converterFactories.add(StringConverterFactory())
        // No call adapter is added, so the call adapters are only the platform defaults. The final
        // converter order is Retrofit's built-in converters, then the protobuf one,
        // StringConverterFactory, and last the platform defaults.
        val retrofitBuilder = Retrofit.Builder().client(httpClient).baseUrl(httpUrl)
        converterFactories.forEach { retrofitBuilder.addConverterFactory(it) }
        retrofit = retrofitBuilder.build()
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
        return retrofit.create(t)
    }

    /**
     * 清空全部连接池
     */
    fun cleanConnectionPool() {
        // Any Throwable from reading or calling the pool is logged and swallowed, so callers never
        // see a failure.
        try {
            val connectionPool: ConnectionPool = httpClient.connectionPool
            connectionPool.evictAll()
        } catch (t: Throwable) {
            LogUtils.e("cleanConnectionPool#API", "cleanConnectionPool failed", t)
        }
    }
}
