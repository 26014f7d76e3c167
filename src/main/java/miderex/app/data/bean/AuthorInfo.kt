/*
 * Author profile whose every field has a default, so partial construction works.
 */
package miderex.app.data.bean

data class AuthorInfo(
    val attention_num: String = "0",
    val avatar: String = "",
    val expert: String = "",
    val id: String = "",
    val isV: Int = 0,
    val user_nicename: String = ""
)
