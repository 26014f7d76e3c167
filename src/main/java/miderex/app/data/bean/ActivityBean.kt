/*
 * Parcelable activity record whose defaults allow building it empty; @Parcelize generates the
 * parcel code, and only title is mutable.
 */
package miderex.app.data.bean

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
@SuppressLint("ParcelCreator")
data class ActivityBean(
        val content: ArrayList<Content> = ArrayList<Content>(),
        val end_time: String = "",
        val id: String= "",
        val start_time: String = "",
        val status: String = "",
        var title: String = ""
) : Parcelable
