/*
 * Record of id, title and brand_id, all defaulted so it builds without arguments.
 */
package miderex.app.data.bean

data class Brand2Bean(
    val id: String = "",
    val title: String  = "",
    val brand_id: String = ""
)
