/*
 * One page of WareHouseDataBean items with its current_page number and total_size string.
 */
package miderex.app.data.bean

import java.util.ArrayList

data class WareHouseBean(
    val current_page: Int,
    val list: ArrayList<WareHouseDataBean>,
    val total_size: String
)
