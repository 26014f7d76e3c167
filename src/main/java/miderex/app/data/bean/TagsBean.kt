/*
 * Tag id and title with a mutable is_select flag, initially false.
 */
package miderex.app.data.bean

data class TagsBean(
    val id: String,
    val title: String,
    var is_select: Boolean=false
)
