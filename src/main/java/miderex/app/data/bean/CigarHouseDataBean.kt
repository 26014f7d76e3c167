/*
 * Holds one cigar record as a Parcelable data class, so it can go into an Intent or Bundle and be
 * copied or compared field by field. Every field has a default, mostly the empty string, so it can
 * be built with no arguments. comment_count starts at "0", while the three lists and total_size
 * may be null and need null checks. Fields declared var can be changed after construction, and
 * those changes survive parcelling.
 */
package miderex.app.data.bean

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class CigarHouseDataBean (
        var amount: String="",
        val brand: String="",
        val brand2: String="",
        val brand_english_name: String="",
        val brand_name: String="",
        val cigar_status: String="",
        var content: String="",
        val create_time: String="",
        val default_thumbnail: String="",
        val description: String="",
        val extra: ArrayList<Extra>?=null,
        val fengwei: String="",
        var grade: String="",
        val grade_a: String="",
        val grade_lock: String="",
        val grade_sort: String="",
        val hits: String="",
        var id: String="",
        val images: ArrayList<Image>?=null,
        val istop: String="",
        val kougan: String="",
        val money_kind: String="",
        val norms_id: String="",
        val norms_name: String="",
        val origin: String="",
        val packing_id: String="",
        var comment_count: String = "0",
        val packing_name: String="",
        val parent_cigar_id: String="",
        val place: String="",
        var place_name: String="",
        var price: String="",
        val recommended: String="",
        val ring_radius: String="",
        var ring_radius_name: String="",
        var total_size: String?="",
        var tagsList: ArrayList<Tags>? =null,/**雪茄标签简单的标签**/
        val thumbnail_id: String="",
        val thumbnail_name: String="",
        var thumbnail_src: String="",
        var title: String="",
        val uid: String="",
        val user_defined: String="",
        val width: String="",
        var width_name: String="",
        val year: String="",
        var years: String="",
        val share_url: String=""):Parcelable
