/*
 * Coroutine click handler that opens CommentDetailsActivity for the captured post; the clicked
 * view is ignored.
 */
package miderex.app.utils

import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.view.View

import miderex.app.data.bean.ContentBean
import miderex.app.ui.activity.CommentDetailsActivity

import kotlinx.coroutines.CoroutineScope

/**
 * 编辑评论框的启动事件
 */

internal class PicPostCommentsClick(private val context: FragmentActivity, private val contentBean: ContentBean) : suspend CoroutineScope.(View?) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, clicked: View?) {
        val intent = Intent(context, CommentDetailsActivity::class.java)
        // Extras use the keys headImg, qid and uid for the author's avatar, the post id and the
        // author id; the receiving activity must read the same keys.
        intent.putExtra("headImg", contentBean.author_info.avatar)
        intent.putExtra("qid", contentBean.id)
        intent.putExtra("uid", contentBean.author_info.id)
        context.startActivity(intent)
    }
}
