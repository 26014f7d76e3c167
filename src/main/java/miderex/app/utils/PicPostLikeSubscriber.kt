/*
 * Subscriber for a picture post's like or unlike request: on each response it toasts the server's
 * message and flips the post's like state, the shown count and the icon.
 */
package miderex.app.utils

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import miderex.app.R
import miderex.app.data.bean.ContentBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.toast
import miderex.app.rx.BaseSubscriber

class PicPostLikeSubscriber internal constructor(private val context: Context, private val contentData:ContentBean, private val view: View) : BaseSubscriber<BaseResp<String>>() {
    override fun onNext(t: BaseResp<String>) {
        super.onNext(t)
        context.toast(t.msg)
        // Any isLike other than 0 counts as liked, so this branch unlikes; e.g. isLike 1 with
        // count "2" becomes isLike 0 and "1".
        if (contentData.isLike == 0) {
            contentData.isLike = 1
            // The goodCount text must parse as an integer, or toInt throws NumberFormatException.
            view.findViewById<TextView>(R.id.goodCount).text = (view.findViewById<TextView>(R.id.goodCount).text.toString().toInt() + 1).toString()
            view.findViewById<ImageView>(R.id.goodImg).setImageResource(R.drawable.icon_pic_like_selected)
        } else {
            contentData.isLike = 0
            view.findViewById<TextView>(R.id.goodCount).text = (view.findViewById<TextView>(R.id.goodCount).text.toString().toInt() - 1).toString()
            view.findViewById<ImageView>(R.id.goodImg).setImageResource(R.drawable.icon_pic_like_unselect)
        }

    }

    override fun onError(e: Throwable) {
        super.onError(e)

    }
    override fun onComplete() {
        super.onComplete()

    }
}
