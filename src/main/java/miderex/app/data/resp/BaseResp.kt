/*
 * Generic response wrapper pairing a status code and message with data.
 */
package miderex.app.data.resp

data class BaseResp<out T>(val code: Int, val msg: String, val data: T)
