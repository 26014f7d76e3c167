/*
 * One list entry with its UserInfo; only isLike and likes are var, so like state can change in
 * place while other fields stay fixed.
 */
package miderex.app.data.bean

data class QuestionListDataBean(
    val create_date: String,
    val ctn: String,
    val id: String,
    var isLike: Int,
    val is_delete: String,
    val isbest: String,
    var likes: String,
    val post_title: String,
    val q_uid: String,
    val qid: String,
    val uid: String,
    val unlikes: String,
    val userinfo: UserInfo
)
