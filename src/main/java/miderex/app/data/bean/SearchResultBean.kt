/*
 * One page of search results: page number, entries and total count as text.
 */
package miderex.app.data.bean

import java.util.ArrayList

data class SearchResultBean(
    val current_page: Int,
    val list: ArrayList<Result>,// 返回体
    val total_size: String // 服务端返回的总数
)
