/*
 * Wraps one page of comment entries with its page number and total size.
 */
package miderex.app.data.bean

import java.util.ArrayList

data class CigarCommentBean(
    val current_page: Int,
    val list: ArrayList<CigarCommentDataBean>,
    val total_size: String
)
