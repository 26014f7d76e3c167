/*
 * Holds a cigar's id, title and uid as strings; each CigarCommentDataBean carries one in
 * cigarInfo.
 */
package miderex.app.data.bean

data class CigarInfo(
    val id: String,
    val title: String,
    val uid: String
)
