/*
 * Holds one comment or reply with its author, pictures, like count and state, best flag and
 * nesting layer, and can be put into a Bundle or Intent because it is Parcelable.
 */
package miderex.app.data.bean

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code, so the lint warning about a missing CREATOR is
 * suppressed; isLike has no default and must always be passed.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class AnswerData(
    var auth_info: AuthInfo? = null,
    val userInfo: AuthInfo? = null,
    val comment_num: String = "",
    val pics: ArrayList<Pics>? = null,
    var content: String = "",
    var ctn: String? = null,
    var createtime: String? = "",         //评论的create_time 如果没有 再使用这个
    val create_date: String? = null,
    val id: String = "",
    var isLike: Int,
    val isbest: String? = "0",        //isbest 1 是精品评论
    var like_num: String = "",         //赞的数目
    var likes: String?=null,
    var parentid: String = "",
    val uid: String = "",
    val layer: String = "",         //1评论 2评论的评论
    val grade: String?=null,
    val atUser: AuthInfo? = null    //被at的用户
) : Parcelable

