/*
 * Process-wide holder of two Retrofit instances, both using Gson and RxJava2 adapters: one for
 * BaseConstant.BASE_URL and one for the WeChat API host. Both clients come from getClient, which
 * turns a NetProvider's settings into timeouts, the header interceptor, optional logging and extra
 * interceptors. The WeChat client is then copied without the header interceptor, and callers pick
 * between the two through instance.create.
 */
package miderex.app.net

import miderex.app.application.BaseApplication
import miderex.app.common.BaseConstant
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

open class RetrofitFactory {

    /**
     * Declared before the init block so it is already set when init calls getClient; Kotlin runs
     * property initializers and init blocks in source order.
     */
    private var commonProvider: NetProvider = NetProviderImpl(BaseApplication.instance)

    companion object {

        // Built once on first access, under a lock, and that first access builds both clients.
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { RetrofitFactory() }
    }

    private val retrofit: Retrofit
    private val wechatRetrofit: Retrofit

    init {
        val executor = Executors.newFixedThreadPool(1)

        retrofit = Retrofit.Builder()
                .baseUrl(BaseConstant.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getClient(commonProvider))
                .build()

        // getClient runs a second time here, and newBuilder copies that client, so timeouts,
        // logging and custom interceptors still apply.
        wechatRetrofit = Retrofit.Builder()
                .baseUrl("https://api.weixin.qq.com")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                // WeChat's own API gets no NetInterceptor, so the user's access_token stays with our server
                .client(getClient(commonProvider).newBuilder().apply { interceptors().removeAll { it is NetInterceptor } }.build())
                .build()
    }

    fun <T> create(service: Class<T>, tag: String = "mall"): T? {
        // Matching is exact and case-sensitive: any other tag, including the default "mall", gets
        // the main Retrofit.
        if (tag == "wechat") {
            return wechatRetrofit.create(service)
        }
        return retrofit.create(service)
    }


    /**
     * 构建Retrofit Client
     */
    private fun getClient(netProvider: NetProvider): OkHttpClient {

        // A provider value of 0 falls back to 10 seconds; with NetProviderImpl the timeouts come
        // out as connect 20, read 180 and write 30.
        val builder = OkHttpClient.Builder()
        //设置 连接、读、写 超时时长
        builder.connectTimeout(if (netProvider.configConnectTimeoutSecs() != 0L) netProvider.configConnectTimeoutSecs() else 10, TimeUnit.SECONDS)
        builder.readTimeout(if (netProvider.configReadTimeoutSecs() != 0L) netProvider.configReadTimeoutSecs() else 10, TimeUnit.SECONDS)
        builder.writeTimeout(if (netProvider.configWriteTimeoutSecs() != 0L) netProvider.configWriteTimeoutSecs() else 10, TimeUnit.SECONDS)

        //给外界 可扩展 OKhttpClient.build的机会
        netProvider.configHttps(builder)

        //添加网络请求拦截器
        builder.addInterceptor(NetInterceptor(netProvider.configHandler()))

        //添加日志输出拦截器
        if (netProvider.configLogEnable()) {
            // It is added after NetInterceptor, and application interceptors run in the order they
            // were added, so the log shows the injected headers.
            val logInterceptor = HttpLoggingInterceptor()
            //log打印级别，决定了log显示的详细程度
            logInterceptor.level = HttpLoggingInterceptor.Level.BODY
            builder.addInterceptor(logInterceptor)
        }

        //自定义配置的拦截器
        val configInterceptors = netProvider.configInterceptors()
        // A null or empty array adds nothing; otherwise the interceptors are appended after the
        // header and logging interceptors, in array order.
        if (!empty(configInterceptors)) {
            configInterceptors?.let {
                for (interceptor in configInterceptors) {
                    builder.addInterceptor(interceptor)
                }
            }
        }
        return builder.build()
    }

    private fun empty(interceptors: Array<Interceptor>?): Boolean {
        return interceptors == null || interceptors.isEmpty()
    }

}
