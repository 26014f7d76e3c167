/*
 * Holds one search entry as a title paired with its id.
 */
package miderex.app.data.bean

data class SearchBean(
    val title: String,
    val id: String
)
