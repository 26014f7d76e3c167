/*
 * Immutable record of content, ids, parent id, path, like count and flag; @Parcelize generates the
 * Parcelable code, so instances can travel in Intents or Bundles.
 */
package miderex.app.data.bean

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class Children(
        val auth_info: AuthInfo? = null,
        val content: String,
        val id: String,
        val isLike: Int,
        val like_num: String,
        val parentid: String,
        val path: String,
        val uid: String,
        val url: String = ""
): Parcelable
