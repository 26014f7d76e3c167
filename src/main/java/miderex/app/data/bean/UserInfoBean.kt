/*
 * Full profile record for one user, with counts, dates and most other scalars kept as strings plus
 * a list of Info entries. Only address has a default, an empty string, so constructor calls may
 * leave it out.
 */
package miderex.app.data.bean

data class UserInfoBean(
        val age: String,
        val attention_num: String,
        val avatar: String,
        val birthday: String,
        val create_time: String,
        val expert: String,
        val id: String,
        val info: ArrayList<Info>,
        val isFans: Int,
        var isV: Int,
        val like_num: String,
        val mobile: String,
        val msgNum: String,
        val posts_num: String,
        val score: String,
        val sex: String,
        val tradesid: String,
        val user_email: String,
        val user_login: String,
        val user_nicename: String,
        val user_status: String,
        val user_type: String,
        val address :String="",
        val identify_number:String

        )
