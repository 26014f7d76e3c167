/*
 * Shows a screen with a QR code image and a note. onCreate inflates the layout, sets up the title
 * bar, then passes this activity to the presenter's qrData. initData fills the image and note from
 * a QrCodeBean. It also arms a long-press that opens a confirmation dialog.
 */
package miderex.app.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import miderex.app.R
import miderex.app.common.BaseActivity
import miderex.app.data.bean.QrCodeBean
import miderex.app.data.bean.TradeBean
import miderex.app.mvp.impls.QrCodePresenter
import miderex.app.utils.ContentUtils
import miderex.app.utils.DialogUtil
import miderex.app.utils.GlideUtils
import miderex.app.utils.Utils

import kotlinx.android.synthetic.main.activity_qr_code.*

import org.jetbrains.anko.sdk25.coroutines.onClick

class QrCodeActivity : BaseActivity<QrCodePresenter>() {

    var mData:ArrayList<TradeBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before initView, because the synthetic view references look
        // up views in this layout.
        setContentView(R.layout.activity_qr_code)
        initView()
        presenter.qrData(this)
    }

    private fun initView() {
        center_txt.text = "入群二维码"
        left_img.setImageResource(R.drawable.xj_nav_back_black)
        mTitle.visibility = View.GONE
        left_img.onClick { finish() }
    }

    fun initData(mData: QrCodeBean) {
        GlideUtils.loadOriginalImage(this, mData.QrCodeUrl.url, img_qrCode)
        ContentUtils.showDetailTextData(this, tv_note_content, null, mData.content)
        // Returning true consumes the long press, so a normal click does not also fire when the
        // finger lifts.
        img_qrCode.setOnLongClickListener{
            longClick(img_qrCode)
            true
        }
    }

    private fun longClick(imageViews: ImageView) {
        DialogUtil.confirmationDialog(imageViews.context, "", "",
                object : DialogUtil.ConfirmationListener {
                    override fun confirmationYes(tag: String?, position: Int) {
                        // The yes branch passes the image view and this activity to
                        // getBitmapByView, then closes the dialog.
                        Utils.getBitmapByView(imageViews, this@QrCodeActivity)
                        DialogUtil.closeDialog()
                    }

                    override fun confirmationNo(tag: String?, position: Int) {
                        DialogUtil.closeDialog()
                    }
                }, "CollectVideoDelete", 0)
    }
}
