/*
 * Holds a user's profile and credentials as one read-only value.
 */
package miderex.app.data.bean

/**
 * Only mobile is nullable, and it can be left out at construction.
 */
data class UserBean(
    val uid: String,                    //用户id
    val user_nicename: String,          //用户昵称
    val avatar: String,                 //用户头像
    val user_type: String,              //用户类型
    val access_token: String,
    val token: Long,
    val mobile: String? = "",
    val address: String,
)
