/*
 * Pairs a trade id with its name, both required non-null strings.
 */
package miderex.app.data.bean

data class TradeBean(
    val id: String,
    val name: String
)
