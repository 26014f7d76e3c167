/*
 * Holds one comment record in eighteen String fields, none nullable or defaulted, so every value
 * must be supplied whenever an instance is built.
 */
package miderex.app.data.bean

data class CommentDataBean(
    val content: String,
    val createtime: String,
    val email: String,
    val full_name: String,
    val id: String,
    val like_num: String,
    val parentid: String,
    val path: String,
    val post_id: String,
    val post_table: String,
    val post_uid: String,
    val status: String,
    val title: String,
    val to_uid: String,
    val type: String,
    val type_name: String,
    val uid: String,
    val url: String
)
