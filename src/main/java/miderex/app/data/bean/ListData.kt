/*
 * Holds one entry of a mixed list (post text, author, counts, like and collect flags, avatar
 * photos) and tells the list adapter which layout to use. getItemType turns the post kind string
 * into a number: 1 for question, 2 for article, 3 for showpic, 0 otherwise.
 */
package miderex.app.data.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * Only photo has no default, so every construction must pass a list; all other fields fall back to
 * empty strings, zero, false or null.
 */
data class ListData(
        var author_info: AuthorInfo = AuthorInfo(), //作者信息
        val best: String = "",
        var comment_count: String = "",  //评论数量
        val comment_status: String = "",
        val id: String = "",
        val isCollect: Int = 0,  //0,1 是否已收藏过
        var isLike: Int = 0,
        val isbest: String = "",  //是否为最佳答案
        var isofficial: String = "", //0,1 是否为官方发布
        val istop: String = "",
        var photo: ArrayList<Photo>,  //点赞头像
        var object_id: Int = 0,
        var photo_size: Int = 0,
        val post_author: String = "",
        var post_date: String = "",
        var post_excerpt: String = "",  //摘要
        val post_favorites: String = "",
        val post_hits: String = "",
        var post_like: String = "",
        val post_status: String = "",
        var post_title: String = "",  //标题
        val post_type: String = "",
        val recommended: String = "",
        val set_status: String = "",
        val thumb: String = "",
        val type: String = "question",  //帖子类型:question=问答 ,article=文章,showpic=轮播图
        val article: ArticleBean? = null,
        var isSelect : Boolean = false,
        var share_url : String = ""
) : MultiItemEntity {

    override fun getItemType(): Int {    //item类型  问答，文章，轮播图
        // A nested article wins over this entry's own type field, even when that field keeps its
        // "question" default.
        if (article != null) {
            return when {
                // For example, article.type "article" returns 2 even if type is "question"; a
                // string like "video" falls through to 0.
                this.article.type == "question" -> 1
                this.article.type == "article" -> 2
                this.article.type == "showpic" -> 3
                else -> 0
            }
        } else {
            // Without an article the entry's own type decides, so an entry built with defaults
            // returns 1.
            return when (type) {
                "question" -> 1
                "article" -> 2
                "showpic" -> 3
                else -> 0
            }
        }
    }
}
