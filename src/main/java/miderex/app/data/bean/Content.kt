/*
 * Holds one content block; every field has a default, with content and image null when absent, and
 * @Parcelize generates its Parcel code.
 */
package miderex.app.data.bean

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class Content(

    val height: Int = 0,
    val type: String = "",
    val value: String = "",
    val width: Int = 0,
    val content: String? = null,
    val image: String? = null
) : Parcelable
