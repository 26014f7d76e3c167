/*
 * Holds one post's data: author info, body blocks, photos, string counters and status flags, with
 * several fields left as var so they can be changed in place.
 */
package miderex.app.data.bean

/**
 * equals and hashCode cover every constructor field, including the var ones, so mutating a field
 * changes how a stored copy compares.
 */
data class ContentBean(
        val author_info: AuthorInfo,
        val best: String,
        var comment_count: String,
        val comment_status: String,
        val content_list: ArrayList<Content>, // 测评内容
        val id: String,
        var isCollect: Int,
        val isFan: Int,
        var isLike: Int,
        var isbest: String,
        val isofficial: String,
        var istop: String,
        val post_author: String,
        val post_date: String, //	时间
        var post_excerpt: String? = null, // 落款
        val post_favorites: String, //收藏数
        val post_hits: String, //浏览次数
        val post_like: String, //点赞数
        val post_status: String,
        var post_title: String, //标题
        val post_type: String,
        val recommended: String,
        val set_status: String,
        val share_url: String,
        val type: String,
        val post_content: String? = "",
        val photo: ArrayList<Photo>
)
