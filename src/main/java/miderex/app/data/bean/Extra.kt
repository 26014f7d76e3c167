/*
 * Immutable name with a mutable string value, made Parcelable for Android bundles.
 */
package miderex.app.data.bean

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class Extra(val name: String, var value: String):Parcelable
