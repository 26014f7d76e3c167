/*
 * Default NetProvider used by RetrofitFactory: fixed timeouts, no logging, no HTTPS changes, no
 * extra interceptors, and a handler that passes traffic through. Apart from the timeouts, the only
 * change to requests is the headers NetInterceptor adds.
 */
package miderex.app.net

import android.content.Context
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class NetProviderImpl(private val mContext: Context) : NetProvider {

    companion object {
        /**
         * All three values are seconds, because getClient applies them with TimeUnit.SECONDS; none
         * is zero, so none triggers the 10-second fallback.
         */
        const val CONNECT_TIME_OUT = 20L

        const val READ_TIME_OUT = 180L

        const val WRITE_TIME_OUT = 30L
    }


    override fun configHandler(): RequestHandler {
        return HeaderHandler()
    }

    override fun configReadTimeoutSecs(): Long {
        return READ_TIME_OUT
    }

    override fun configConnectTimeoutSecs(): Long {
        return CONNECT_TIME_OUT
    }

    override fun configWriteTimeoutSecs(): Long {
        return WRITE_TIME_OUT
    }

    override fun configLogEnable(): Boolean {
        return false;
    }

    /**
     * Leaving the builder untouched keeps OkHttp's default TLS setup.
     */
    override fun configHttps(builder: OkHttpClient.Builder) {

    }

    override fun configInterceptors(): Array<Interceptor>? {
        // Null makes getClient skip the custom interceptor step.
        return null;
    }

    /**
     * Identity handler: NetInterceptor calls both hooks, and each returns its argument as it is.
     */
    inner class HeaderHandler : RequestHandler {
        override fun onBeforeRequest(request: Request, chain: Interceptor.Chain): Request {
            return request;
        }

        override fun onAfterRequest(response: Response, chain: Interceptor.Chain): Response {
            return response;
        }
    }
}
