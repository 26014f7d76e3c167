/*
 * Ties a picture string to a fixed position; only pic_str can be reassigned.
 */
package miderex.app.data.bean

data class PicBean(val position: Int, var pic_str: String)
