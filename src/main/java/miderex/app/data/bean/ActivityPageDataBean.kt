/*
 * Holds one activity post record, with every field, including the like count and date, kept as a
 * String.
 */
package miderex.app.data.bean

data class ActivityPageDataBean(

    val activity_id: String,
    val activity_no: String,
    val id: String,
    val post_author: String,
    val post_date: String,
    val post_like: String,
    val post_title: String,
    val type: String,
    val user_niceName: String
)
