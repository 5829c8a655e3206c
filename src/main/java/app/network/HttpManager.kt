/*
 * Builds one shared Retrofit client for the resource services, with an OkHttp disk cache and body
 * logging. setContext must run before instance is first read, because the constructor reads
 * appContext for the cache directory and isNetworkAvailable needs it too. The cache interceptor
 * checks connectivity for each request, forcing network or cache and rewriting the response's
 * Cache-Control to match.
 */
package app.network

import android.content.Context
import android.net.ConnectivityManager
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File

class HttpManager private constructor() {

    companion object {
        var appContext:Context? = null

        /**
         * Synchronized lazy: the first read of instance, from any thread, builds the client
         * exactly once.
         */
        private val instanceLazy = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            HttpManager()
        }

        val instance: HttpManager
            get() = instanceLazy.value

        fun setContext(context: Context) {
            appContext = context
        }
    }

    private val services: Services

    private val cacheInterceptor = Interceptor { chain ->
        var request = chain.request()
        val isNetworkReachable = isNetworkAvailable()
        request = if (isNetworkReachable) {
            request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build()
        } else {
            // FORCE_CACHE makes OkHttp answer with a 504 when nothing suitable is cached.
            request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()
        }
        var response = chain.proceed(request)
        if (isNetworkReachable) {
            // 300 seconds, so an online response may be reused from the cache for 5 minutes.
            val maxAge = 300
            response = response.newBuilder()
                     .removeHeader("Pragma")
                     .header("Cache-Control", "public, max-age=$maxAge")
                     .build()
        } else {
            // 60*60*24*30 = 2,592,000 seconds, so cached responses stay usable offline for 30 days
            // past expiry.
            val maxStale = 60 * 60 * 24 * 30
            response = response.newBuilder()
                     .removeHeader("Pragma")
                     .header("Cache-Control", "public, only-if-cached, max-stale=$maxStale")
                     .build()
        }
        response
    }

    init {
        val loggingInterceptor = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY }
        // 100 * 1024 * 1024 = 104,857,600 bytes (100 MiB); toLong makes the last multiply a Long.
        val cacheSize = 100 * 1024 * 1024.toLong()
        val cache = Cache(File(appContext?.cacheDir, "HttpManagerCache"), cacheSize)
        // Application interceptors run in the order added, so the logger sees the request after
        // cacheInterceptor has set its Cache-Control.
        val client = OkHttpClient.Builder()
            .addInterceptor(cacheInterceptor)
            // Also between the cache and the network, so the cache stores the rewritten headers.
            .addNetworkInterceptor(cacheInterceptor)
            .addInterceptor(loggingInterceptor)
            .cache(cache)
            .build()
        val retrofit = Retrofit.Builder()
            .baseUrl("http://resource.example")
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
        services = retrofit.create(Services::class.java)
    }

    fun getServices(): Services {
        return services
    }

    /**
     * 检查当前网络情况
     */
    fun isNetworkAvailable(): Boolean {
        // With appContext null, this cast throws; no active network counts as unavailable.
        val connectivityManager = appContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo?.isAvailable ?: false
    }

}
