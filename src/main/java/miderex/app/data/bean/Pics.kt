/*
 * A parcelable picture record whose id, URL and size are strings that default to empty.
 */
package miderex.app.data.bean

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class Pics(
    val id: String = "",
    val pic_url: String = "",
    val width: String = "",
    val height: String = ""
) : Parcelable
