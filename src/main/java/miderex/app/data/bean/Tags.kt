/*
 * Tag id and name pair that can be passed through Parcels.
 */
package miderex.app.data.bean

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
@SuppressLint("ParcelCreator")
data class Tags(
    val tags_id: String = "",
    val tags_name: String = "",
) : Parcelable
