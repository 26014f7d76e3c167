/*
 * Holds one question with its Article; every other field, counts and flags included, is a String,
 * so numeric values need parsing by callers.
 */
package miderex.app.data.bean

data class QuestionData(
    val article: Article,
    val comment_count: String,
    val createtime: String,
    val description: String,
    val id: String,
    val is_del: String,
    val object_id: String,
    val object_type: String,
    val object_uid: String,
    val origin: String,
    val title: String,
    val uid: String
)
