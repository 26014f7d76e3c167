/*
 * Holds a QR code image address with its integer width and height.
 */
package miderex.app.data.bean

data class QrCodeUrl(
    val height: Int,
    val url: String,
    val width: Int
)
