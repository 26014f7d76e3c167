/*
 * One page of activity posts; current_page is an Int, total_size a String.
 */
package miderex.app.data.bean

data class ActivityPageBean(
        val current_page: Int,
        val list: List<ActivityPageDataBean>,
        val total_size: String
)
