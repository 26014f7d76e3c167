/*
 * One page of QuestionData entries with its page number and text total.
 */
package miderex.app.data.bean

import java.util.ArrayList

data class QuestionBean(
    val current_page: Int,
    val list: ArrayList<QuestionData>,
    val total_size: String
)
