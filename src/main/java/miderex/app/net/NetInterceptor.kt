/*
 * OkHttp interceptor that adds token, platform and app version headers to each request, then lets
 * an optional RequestHandler replace the request before it is sent and the response after it
 * returns.
 */
package miderex.app.net

import miderex.app.application.BaseApplication
import miderex.app.common.BasePreference
import miderex.app.utils.Utils
import okhttp3.Interceptor
import okhttp3.Response

class NetInterceptor(private val handler: RequestHandler?) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        // addHeader appends rather than replaces, so a request that already has one of these names
        // is sent with both values; the token is read again on each intercepted request.
        var request = chain.request()
            .newBuilder()
            .addHeader("access_token", BasePreference.token)
            .addHeader("os", "Android")
            .addHeader("version", Utils.getAppVersionName(BaseApplication.instance))
            .build()

        /*配置需要处理的请求*/
        if (handler != null) {
            // The handler receives the request with the headers already added, and whatever it
            // returns is what gets sent.
            request = handler.onBeforeRequest(request, chain)
        }
        val response = chain.proceed(request)
        /*配置对应的回调*/
        return if (handler != null) {
            // Without a handler, the network response is returned unchanged.
            handler.onAfterRequest(response, chain)
        } else response
    }
}
