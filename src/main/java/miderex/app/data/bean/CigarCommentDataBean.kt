/*
 * Holds one comment on a cigar with its replies in children, the cigar's CigarInfo and the
 * commenter's UserInfo; only isLike and like_num can change after creation.
 */
package miderex.app.data.bean

import java.util.ArrayList

data class CigarCommentDataBean(
    val children: ArrayList<Children>,
    val cigarInfo: CigarInfo,
    val cigar_id: String,
    val cigar_uid: String,
    val content: String,
    val createtime: String,
    val id: String,
    var isLike: Int,
    var like_num: String,
    val parentid: String,
    val status: String,
    val uid: String,
    val userInfo: UserInfo
)
