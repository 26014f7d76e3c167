/*
 * Shows a small square loading dialog with a frame animation that starts when the dialog is shown
 * and stops when it is dismissed. Instances come only from create, which keeps one dialog per
 * context in the companion object. showLoading and hideLoading act on that cached dialog. Touching
 * outside never closes it. The back key is swallowed with a toast when the dialog was built as not
 * cancelable and was given a message.
 */
package miderex.app.widght

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import miderex.app.R
import miderex.app.utils.Utils

class CommonLoadDialog private constructor(private val mContext: Context, private val canNotCancel: Boolean, private val tipMsg: String?) : Dialog(mContext, R.style.loadDialog) {

    private var view: View? = null
    private var animation: AnimationsContainer.FramesSequenceAnimation? = null
    private var mShowMessage: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        view = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_loading, null)
        val imageView = view!!.findViewById<View>(R.id.iv_loading) as ImageView
        mShowMessage = view!!.findViewById(R.id.tv_loading_msg)
        // The animation is built once per dialog, so later onCreate calls reuse it. Only the show
        // and dismiss listeners below start and stop it.
        if (animation == null) {
            animation = AnimationsContainer.getInstance(mContext)
                    .setFPS(4).setResId(R.array.loading_dialog).createProgressDialogAnim(imageView)

        }
        this.setOnShowListener(MyShowListener())
        this.setOnDismissListener(MyDismissListener())
        setContentView(view!!)
        setCanceledOnTouchOutside(false)
        if (!TextUtils.isEmpty(tipMsg)) {
            mShowMessage!!.text = tipMsg
        }
        // Width and height are both a third of the screen width, which makes the window square; a
        // 1080-pixel-wide screen gives 360 by 360.
        window!!.setLayout(Utils.getScreenWidth(mContext) / 3, Utils.getScreenWidth(mContext) / 3)

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed only when canNotCancel is true and tipMsg is non-null. In every
            // other case the default handling runs and may cancel the dialog.
            if (canNotCancel) {
                if (tipMsg != null) {
                    val toast = Toast.makeText(mContext, tipMsg, Toast.LENGTH_SHORT)
                    toast.show()
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private inner class MyShowListener : DialogInterface.OnShowListener {
        override fun onShow(dialogInterface: DialogInterface) {
            if (animation != null) {
                animation!!.start()
            }
        }
    }

    private inner class MyDismissListener : DialogInterface.OnDismissListener {
        override fun onDismiss(dialogInterface: DialogInterface) {
            if (animation != null) {
                animation!!.stop()
            }
        }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        var loadDialog: CommonLoadDialog? = null
        @SuppressLint("StaticFieldLeak")
        var currentContext: Context? = null

        fun create(context: Context, canNotCancel: Boolean, tipMsg: String?): CommonLoadDialog {
            // A repeated call with the same context returns the cached dialog as it is, so the new
            // canNotCancel and tipMsg are not applied. A different context replaces the cache.
            if (currentContext == context) {
                return loadDialog as CommonLoadDialog
            } else {
                loadDialog = CommonLoadDialog(context, canNotCancel, tipMsg)
                currentContext = context
                return loadDialog as CommonLoadDialog
            }

        }
    }


    /**
     * Shows the dialog held in the companion, which is the one most recently built by create and
     * not necessarily this instance.
     */
    fun showLoading() {
        if (loadDialog != null) {
            loadDialog?.show()
        }

    }

    fun hideLoading() {
        if (loadDialog != null) {
            loadDialog?.dismiss()
        }
    }
}
