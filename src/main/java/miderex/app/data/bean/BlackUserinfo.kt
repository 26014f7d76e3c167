/*
 * Profile summary whose counts are kept as String values, not numbers.
 */
package miderex.app.data.bean

data class BlackUserinfo(
    val avatar: String,
    val follow_num: String,
    val id: String,
    val like_num: String,
    val posts_num: String,
    val user_nicename: String
)
