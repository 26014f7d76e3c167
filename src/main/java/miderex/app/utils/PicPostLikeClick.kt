/*
 * Click action for a picture post's like button: it hands the post's id, the post itself and the
 * host view to PicDetailsUtils.likePage.
 */
package miderex.app.utils

import android.support.v4.app.FragmentActivity
import android.view.View

import miderex.app.data.bean.ContentBean

import kotlinx.coroutines.CoroutineScope

/**
 * 点赞操作的回调事件
 */
internal class PicPostLikeClick(private val context: FragmentActivity, private val contentBean: ContentBean,private val view: View) : suspend CoroutineScope.(View?) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, clicked: View?) {
        PicDetailsUtils.likePage(context,contentBean.id,contentBean,view)
    }
}
