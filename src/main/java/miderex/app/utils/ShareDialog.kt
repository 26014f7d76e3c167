/*
 * Shows a bottom-anchored share sheet that sends a link, title, description and optional thumbnail
 * to WeChat or QQ, copies text, or offers extra actions. Callers build it with the share content,
 * can call setJubaoDialog and hideJubao to configure the extra actions, then call show. The jubao
 * button's visibility is fixed once, when the dialog is first created, while the delete button and
 * the abc row are re-evaluated on every show. For QQ shares, the host activity must route its
 * onActivityResult into tencentOnActivityResult so the listener registered by shareQQ receives the
 * result.
 */
package miderex.app.utils

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.annotation.StyleRes
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import miderex.app.R
import miderex.app.application.BaseApplication
import miderex.app.data.bean.DenouceBean
import miderex.app.ui.fragment.CommentFragment

import com.bumptech.glide.Glide
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

import java.util.ArrayList

import org.jetbrains.anko.sdk25.coroutines.onClick

class ShareDialog(var contexts: Activity, @StyleRes themeResId: Int, var title: String, var description: String, var url: String, val image: String? = null, var copyText: String? = "") : Dialog(contexts, themeResId) {
    /**
     * Stays null until shareQQ runs, so results forwarded before any QQ share reach a null
     * listener.
     */
    private var mIUiListener: IUiListener? = null
    var dialog: DenounceDialog? = null
    var mDenuceData = ArrayList<DenouceBean>()
    /**
     * Any value other than "0" makes the jubao button visible, but only if set before onCreate
     * runs.
     */
    var jubaoId = "0"
    /**
     * 0 hides the abc row on the next show; any other value shows it.
     */
    var show_abc = 1
    var fragment:CommentFragment? = null
    var self:Boolean = false
    var position = 0
    var authorId:String="";

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_share)
        setCanceledOnTouchOutside(true)
        val window = window
        // Full width with wrap-content height, combined with bottom gravity, makes the dialog sit
        // along the bottom edge of the screen.
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window.setGravity(Gravity.BOTTOM)
        findViewById<TextView>(R.id.close).onClick {
            dismiss()
        }
        // An empty title switches the sheet into copy mode. The ll1 row is removed and the copy
        // button is shown. Any non-empty title does the reverse, and copy becomes INVISIBLE, so it
        // keeps its space.
        if (title == ""){
            findViewById<LinearLayout>(R.id.ll1).visibility = View.GONE
            findViewById<TextView>(R.id.copy).visibility = View.VISIBLE
        }else{
            findViewById<LinearLayout>(R.id.ll1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.copy).visibility = View.INVISIBLE
        }

        if (jubaoId!="0"){
            findViewById<TextView>(R.id.jubao).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.delete).onClick {
            // Requires a non-null fragment, which only setJubaoDialog supplies. Without one, a
            // click throws.
            fragment!!.delete(position,authorId);
        }
        findViewById<TextView>(R.id.jubao).onClick {
            jubao()
        }

        findViewById<TextView>(R.id.copy).onClick {
            // copyText defaults to "", but an explicit null passed to the constructor throws here.
            Utils.copyText(contexts,copyText!!)
            dismiss()
        }
        findViewById<TextView>(R.id.share_wechat).onClick {
            shareWechat(0)
        }
        findViewById<TextView>(R.id.share_firend).onClick {
            shareWechat(1)
        }
        findViewById<TextView>(R.id.share_collect).onClick {
            shareWechat(2)
        }

        findViewById<TextView>(R.id.share_qq).onClick { shareQQ("qq") }
        findViewById<TextView>(R.id.share_qzone).onClick { shareQQ("zone") }
    }
    /**
     * Must be called before the first show, because onCreate reads jubaoId only once. The other
     * values are read later, when clicked or shown.
     */
    fun setJubaoDialog(dialog: DenounceDialog, jubaoId:String, mDenuceData:ArrayList<DenouceBean>,self:Boolean=false,fragment:CommentFragment? = null,position:Int=0,authorId:String=""){
        this.jubaoId = jubaoId
        this.dialog=dialog
        this.mDenuceData = mDenuceData
        this.self = self
        this.fragment = fragment
        this.position = position
        this.authorId = authorId
    }
    fun hideJubao(){
        show_abc = 0
    }
    /**
     * Runs after super.show(), which triggers onCreate on the first call, so the views looked up
     * here already exist.
     */
    override fun show() {
        super.show()

        if (self){
            findViewById<TextView>(R.id.delete).visibility = View.VISIBLE
        }else{
            findViewById<TextView>(R.id.delete).visibility = View.INVISIBLE
        }

        if (show_abc==0){
            findViewById<LinearLayout>(R.id.abc).visibility = View.GONE
        }else{
            findViewById<LinearLayout>(R.id.abc).visibility = View.VISIBLE
        }

    }

    /**
     * scene comes from the buttons as 0, 1 or 2, which the WeChat SDK treats as chat session,
     * timeline and favorites.
     */
    fun shareWechat(scene: Int) {
        val api = BaseApplication.api
        if (!api.isWXAppInstalled()) {
            val toast = Toast.makeText(contexts, "您还没有安装微信", Toast.LENGTH_SHORT)
            toast.show()
            return
        }
        val webpage = WXWebpageObject()
        webpage.webpageUrl = url
        val msg = WXMediaMessage(webpage)
        msg.title = title
        msg.description = description
        try {
            if (image == null){
                msg.setThumbImage(BitmapFactory.decodeResource(BaseApplication.instance.resources, R.mipmap.ic_launcher))
            }else{
                val futureTarget = Glide.with(BaseApplication.instance).asBitmap().load(image).submit()
                // Blocks until Glide finishes loading the image. On any failure the exception is
                // printed and the message is sent without a thumbnail.
                val bitmap = futureTarget.get()
                msg.setThumbImage(bitmap)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val req = SendMessageToWX.Req()
        req.transaction = "webpage"
        req.message = msg
        req.scene = scene
        api.sendReq(req)
        dismiss()
    }

    fun shareQQ(type:String) {
        mIUiListener = MyShareListener()
        val mTencent = BaseApplication.mTencent
        val bundle = Bundle()
        // When QQ is missing, a toast appears and the dialog stays open, the same as the WeChat
        // path.
        if (!mTencent.isQQInstalled(contexts)) {
            val toast = Toast.makeText(contexts, "您还没有安装QQ", Toast.LENGTH_SHORT)
            toast.show()
            return
        }
        bundle.putString("title", title)
        bundle.putString("summary", description)
        bundle.putString("targetUrl", url)
        // Qzone expects the image as a list under imageUrl, while the plain QQ path puts a single
        // string. A null image gives an empty list for Qzone and no key for QQ.
        if (type == "zone") {
            val imgUrlList = ArrayList<String>()
            if (image!=null){
                imgUrlList.add(image)
            }
            bundle.putInt("req_type", 1)
            bundle.putStringArrayList("imageUrl", imgUrlList)
            mTencent.shareToQzone(contexts, bundle, mIUiListener)
        } else {
            if (image!=null){
                bundle.putString("imageUrl", image)
            }
            bundle.putInt("req_type", 1)
            bundle.putString("appName", contexts.getString(R.string.app_name))
            mTencent.shareToQQ(contexts, bundle, mIUiListener)
        }
        dismiss()
    }
    fun jubao(){
        val dialog = dialog
        // Shows the dialog before passing data to it, and does nothing if it is already showing. A
        // click with no dialog set throws.
        if (!dialog!!.isShowing){
            dialog.show()
            dialog.setData(mDenuceData,jubaoId)
        }
    }

    /**
     * Every callback is empty, so share outcomes are received but not acted on.
     */
    private inner class MyShareListener : IUiListener {
        override fun onComplete(o: Any) {}

        override fun onError(uiError: UiError) {}

        override fun onCancel() {}
    }

    fun tencentOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?){
        // Always forwards the result to the SDK. The extra handleResultData call runs only for the
        // request and result codes checked below.
        Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener)
        if (requestCode == 10100) {
            if (resultCode == 10103 || resultCode == 10104 || resultCode == 11103) {
                Tencent.handleResultData(data, mIUiListener)
            }
        }
    }

}
