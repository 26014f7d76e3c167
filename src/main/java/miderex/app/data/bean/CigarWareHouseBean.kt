/*
 * Holds one cigar warehouse record as a Parcelable data class, so it can be passed in Android
 * Bundles or Intents.
 */
package miderex.app.data.bean

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the CREATOR, so the lint check is suppressed; the last four fields are
 * nullable and may be omitted.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class CigarWareHouseBean(
    var id: String,
    var place_name: String,
    var ring_radius_name: String,
    var thumbnail_src: String,
    var title: String,
    var width_name: String,
    var years: String,
    var amount: String? = "",
    var price: String? = "",
    var grade: String? = "0",
    var content: String? = ""
) : Parcelable
