/*
 * Holds one warehouse record as a Parcelable data class of mostly string fields with a few lists,
 * so a record can be passed whole between Android components through a Bundle or Intent.
 */
package miderex.app.data.bean

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The Parcelize plugin generates writeToParcel and CREATOR, so the lint warning about a missing
 * CREATOR is suppressed. Every property type, including Extra, Image, Photo and Tags, must be one
 * the plugin can write. The nullable photo list defaults to null. The amount, grade and photo
 * properties stay reassignable after construction.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class WareHouseDataBean(
    var amount: String,
    val brand: String,
    val brand2: String,
    val brand_english_name: String,
    val brand_name: String,
    val cigar_status: String,
    val content: String,
    val create_time: String,
    val default_thumbnail: String,
    val description: String,
    val extra: ArrayList<Extra>,
    val fengwei: String,
    var grade: String,
    val grade_a: String,
    val grade_lock: String,
    val grade_sort: String,
    val hits: String,
    val id: String,
    val images: ArrayList<Image>,
    val istop: String,
    val kougan: String,
    val money_kind: String,
    val norms_id: String,
    val norms_name: String,
    val origin: String,
    val packing_id: String,
    val packing_ids: List<Int>,
    val packing_name: String,
    val parent_cigar_id: String,
    var photo: ArrayList<Photo>?=null,
    val place: String,
    val place_name: String,
    val price: String,
    val recommended: String,
    val ring_radius: String,
    val ring_radius_name: String,
    val tags: String,
    val tagsList: ArrayList<Tags>,
    val thumbnail_id: String,
    val thumbnail_name: String,
    val thumbnail_src: String,
    val title: String,
    val uid: String,
    val user_defined: String,
    val width: String,
    val width_name: String,
    val year: String,
    val years: String
) : Parcelable
