/*
 * Record joining uid, black_uid and create_time with a nested BlackUserinfo object.
 */
package miderex.app.data.bean

data class BlackBean(
    val black_uid: String,
    val black_userinfo: BlackUserinfo,
    val create_time: String,
    val id: String,
    val uid: String
)
