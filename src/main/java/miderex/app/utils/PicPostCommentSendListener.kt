/*
 * Reacts only to the keyboard's send action: it posts the comment_content text as a reply to the
 * post and its author, then hides the keyboard.
 */
package miderex.app.utils

import android.support.v4.app.FragmentActivity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import miderex.app.R
import miderex.app.data.bean.ContentBean

/**
 * 回复评论框的请求操作回调
 */
internal class PicPostCommentSendListener(private val context: FragmentActivity, private val view: View, private val contentBean: ContentBean) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        var back = false
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            back = true
            // The text is read from the captured view, not from v, and "0" is passed through as
            // given.
            PicDetailsUtils.commentReplay(context,view.findViewById<EditText>(R.id.comment_content).text.toString(),contentBean.id,contentBean.author_info.id,"0",view)
            //关闭键盘
            Utils.hideKeyboard(view.findViewById<ImageView>(R.id.left_img))

        }
        // true consumes the send action; any other action returns false, so the editor's default
        // handling runs.
        return back
    }
}
