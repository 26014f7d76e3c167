/*
 * Pairs one page of entries with its number; total_size is a String, unlike the Int current_page.
 */
package miderex.app.data.bean

data class QuestionListBean(
    val current_page: Int,
    val list: ArrayList<QuestionListDataBean>,
    val total_size: String
)
