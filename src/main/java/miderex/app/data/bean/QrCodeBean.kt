/*
 * Bundles a QR code string and id with its image and Content list.
 */
package miderex.app.data.bean

import java.util.ArrayList

data class QrCodeBean(
    val QrCodeUrl: QrCodeUrl,
    val content: ArrayList<Content>,
    val id: String,
    val qrcode: String
)
