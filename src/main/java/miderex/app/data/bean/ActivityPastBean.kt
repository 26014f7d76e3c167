/*
 * Wraps one page of past activities with its page number and a text total.
 */
package miderex.app.data.bean

data class ActivityPastBean(
    val current_page: Int,
    val list: List<ActivityPastDataBean>,
    val total_size: String
)
