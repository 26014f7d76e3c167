/*
 * Describes one advert: text, image and link, each stored as a String.
 */
package miderex.app.data.bean

data class AdvBean(
    val desc: String,
    val id: String,
    val image: String,
    val title: String,
    val type: String,
    val url: String
)
