/*
 * Wraps one page of AnswerData entries with the page number and a text total.
 */
package miderex.app.data.bean

data class AnswerBean(
    val current_page: Int,
    val list: ArrayList<AnswerData>,
    val total_size: String
)
