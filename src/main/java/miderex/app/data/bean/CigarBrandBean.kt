/*
 * Same three brand fields as BrandBean, but callers must supply every value.
 */
package miderex.app.data.bean

data class CigarBrandBean(
    val brand_id: String,
    val brand_name: String,
    val english_name: String
)
