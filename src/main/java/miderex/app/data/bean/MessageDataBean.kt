/*
 * Carries one message record with its sender, its recipient's user info, read and delete flags,
 * and the linked object.
 */
package miderex.app.data.bean

/**
 * Only object_id is var, so it can be reassigned after construction; the trailing fields have
 * defaults and may be omitted.
 */
data class MessageDataBean(
    val body: String,
    val content: String,
    val ctime: String,
    val from_uid: String,
    val from_user_info: FromUserInfo,
    val id: String,
    val is_del: String,
    val is_read: String,
    val msg_type: Int,
    var object_id: String,
    val tabname: String,
    val title: String,
    val type_name: String,
    val uid: String,
    val mtime: String? = null,
    val reason: String? = "",
    val user_info: UserInfo,
    val photo: String = "",
    val postId: Int = 0,
    val commentId: Int = 0,
    val answerId: Int = 0,
    val userInfoId: Int = 0
)
