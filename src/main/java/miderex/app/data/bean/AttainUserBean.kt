/*
 * Holds one follow record: its ids, its ctime and an embedded FUserinfo.
 */
package miderex.app.data.bean

data class AttainUserBean(
    val ctime: String,
    val f_userinfo: FUserinfo,
    val fid: String,
    val follow_id: String,
    val uid: String
)
