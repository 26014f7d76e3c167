/*
 * Holds one page of cigar house entries with its page number, and the total size kept as a string.
 */
package miderex.app.data.bean

import java.util.ArrayList

data class CigarHouseBean(
    val current_page: Int,
    val list: ArrayList<CigarHouseDataBean>,
    val total_size: String
)
