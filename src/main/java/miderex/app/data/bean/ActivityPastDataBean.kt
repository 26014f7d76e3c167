/*
 * Describes one past activity; content and status default to empty when not supplied.
 */
package miderex.app.data.bean

data class ActivityPastDataBean(
    val content: ArrayList<Content> = arrayListOf(),
    val end_time: String,
    val id: String,
    val start_time: String,
    val title: String,
    val status: String = ""
)
