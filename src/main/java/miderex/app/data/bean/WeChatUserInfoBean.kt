/*
 * A WeChat user's openid, nickname and headimgurl, all as plain strings.
 */
package miderex.app.data.bean

data class WeChatUserInfoBean(
    val openid: String,
    val nickname: String,
    val headimgurl: String
)
