/*
 * Supplies the settings RetrofitFactory.getClient reads to build an OkHttpClient: a request
 * handler, three timeouts in seconds, a logging switch, an HTTPS hook that edits the builder in
 * place, and optional extra interceptors.
 */
package miderex.app.net

import okhttp3.Interceptor
import okhttp3.OkHttpClient

interface NetProvider {

    /**
     * 自定义请求
     */
    fun configHandler(): RequestHandler


    /**
     * 读取超时时间
     */
    fun configReadTimeoutSecs(): Long

    /**
     * 连接超时时间
     */
    fun configConnectTimeoutSecs(): Long

    /**
     * 写入超时时间
     */
    fun configWriteTimeoutSecs(): Long

    /**
     * 是否开启日志打印
     */
    fun configLogEnable(): Boolean

    /**
     * 配置证书
     *
     */
    fun configHttps(builder: OkHttpClient.Builder)

    /**
     * 配置拦截器
     */
    fun configInterceptors(): Array<Interceptor>?

}
