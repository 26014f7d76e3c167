/*
 * Holds a user's profile details and counters; every field is a String except the Int isV.
 */
package miderex.app.data.bean

data class FUserinfo(
    val attention_num: String,
    val avatar: String,
    val expert: String,
    val id: String,
    val isV: Int,
    val like_num: String,
    val posts_num: String,
    val sex: String,
    val sex_name: String,
    val user_nicename: String
)
