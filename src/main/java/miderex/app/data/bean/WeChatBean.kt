/*
 * Pairs a WeChat openid with its access_token, both kept as strings.
 */
package miderex.app.data.bean

data class WeChatBean(
    val openid: String,
    val access_token: String
)
