/*
 * Groups a page number, its ListData entries, three AdvBean values and a text total.
 */
package miderex.app.data.bean

import java.util.ArrayList

data class PageBean(
    val current_page: Int,
    val list: ArrayList<ListData>,
    val adv1: AdvBean,
    val adv2: AdvBean,
    val adv3: AdvBean,
    val total_size: String
)
