/*
 * Holds one page of messages with its page number, total size and unread count.
 */
package miderex.app.data.bean

import java.util.ArrayList

data class MessageBean(
    val current_page: Int,
    val list: ArrayList<MessageDataBean>,
    val total_size: String,
    val unread: Int
)
