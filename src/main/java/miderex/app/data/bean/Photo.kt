/*
 * Pairs an image URL with its alt text.
 */
package miderex.app.data.bean

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the CREATOR, which lint cannot see.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class Photo(
    val alt: String,
    val url: String
) : Parcelable
