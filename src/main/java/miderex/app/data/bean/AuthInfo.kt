/*
 * Immutable user-profile record that Android can write into a Parcel.
 */
package miderex.app.data.bean

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcel code, so SuppressLint hides lint's missing-CREATOR warning.
 */
@Parcelize
@SuppressLint("ParcelCreator")
data class AuthInfo(
    val avatar: String,
    val expert: String,
    val id: String,
    val isV: Int,
    val user_nicename: String
):Parcelable
