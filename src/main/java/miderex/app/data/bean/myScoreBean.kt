/*
 * Holds one score record: cigar, grade, tags, user and timestamp fields.
 */
package miderex.app.data.bean

data class myScoreBean(
    val cigarInfo: CigarInfo,
    val cigar_id: String,
    val create_time: String,
    val grade: String,
    val id: String,
    val tags: String,
    val tags_name: String,
    val uid: String,
    val userInfo: UserInfo
)
