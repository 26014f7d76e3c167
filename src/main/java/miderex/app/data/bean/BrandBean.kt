/*
 * Immutable brand record; every field defaults to an empty string, allowing no-argument
 * construction.
 */
package miderex.app.data.bean

data class BrandBean (val brand_id:String = "", val brand_name:String = "",
                      val english_name:String = "")
