/*
 * Carries one page of comments with its page number and the total size.
 */
package miderex.app.data.bean

import java.util.ArrayList

data class CommentBean(
    val current_page: Int,
    val list:ArrayList<CommentDataBean>,
    val total_size:String)
