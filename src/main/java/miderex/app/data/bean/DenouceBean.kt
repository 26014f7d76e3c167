/*
 * Holds a titled entry with ids, sort order and a mutable selection flag.
 */
package miderex.app.data.bean

data class DenouceBean(
        val category_id: String,
        val ctime: String,
        val pid: String,
        val sort: String,
        val title: String,
        var isSelect : Boolean = false
)
