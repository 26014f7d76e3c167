/*
 * Image reference with alt text, URL and integer width and height.
 */
package miderex.app.data.bean

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class Image(
    val alt: String,
    val height: Int,
    val url: String,
    val width: Int
):Parcelable
