/*
 * Binds each chat message into a list row: the library calls convert once per item with a reused
 * holder and fills avatar, nickname, content and time. The reply view is registered as a child
 * click target, so the hosting screen receives its taps by view id.
 */
package miderex.app.ui.adapter

import android.content.Context
import android.widget.TextView

import miderex.app.R
import miderex.app.data.bean.MessageDataBean
import miderex.app.utils.GlideUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ChatAdapter(var context: Context, layoutId: Int, mData: ArrayList<MessageDataBean>) :
    BaseQuickAdapter<MessageDataBean, BaseViewHolder>(layoutId, mData) {
    override fun convert(helper: BaseViewHolder?, item: MessageDataBean?) {
        if (item == null || helper == null) return
        GlideUtils.loadNormalImage(context, item.from_user_info.avatar, helper.itemView.findViewById(R.id.chat_img))
        helper.itemView.findViewById<TextView>(R.id.chat_user_name).text = item.from_user_info.user_nicename
        helper.itemView.findViewById<TextView>(R.id.chat_content).text = item.content
        helper.itemView.findViewById<TextView>(R.id.chat_info).text = item.mtime
        helper.addOnClickListener(helper.itemView.findViewById<TextView>(R.id.chat_replay).id)
    }

    /**
     * Replaces only the list reference; rows already drawn keep their old content until the
     * adapter is refreshed.
     */
    fun setData(mData: ArrayList<MessageDataBean>) {
        this.mData = mData
    }
}
