/*
 * Immutable value holding a user's id, nickname, avatar, expert text and isV flag.
 */
package miderex.app.data.bean

data class UserInfo(
    val avatar: String,
    val expert: String,
    val id: String,
    val isV: Int,
    val user_nicename: String
)
