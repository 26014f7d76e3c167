/*
 * Acts as the launch screen: the first time the window gains focus, it either shows a first-run
 * agreement popup or goes straight to requesting a splash advertisement. Both popup buttons set
 * the first-open preference to false and then call openAdv, so both paths end in the same ad
 * request. A successful response passes the first ad to advResult, which shows a countdown splash
 * that opens MainActivity through jumpOver; a failed request calls advResult with false, which
 * opens MainActivity at once.
 */
package miderex.app.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import miderex.app.R
import miderex.app.common.BasePreference
import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.AdvBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.ext.toast
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.utils.Utils
import miderex.app.widght.adv.XsSplashHelper
import miderex.app.widght.adv.XsSplashView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.sdk25.coroutines.onClick

class LoadingActivity : AppCompatActivity() {

    /**
     * Makes the focus handler run its branch once, because focus returns after the popup closes or
     * another activity comes back. Without this flag, each regain would start another popup or
     * request.
     */
    private var isFirst = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loading)
    }

    /**
     * The work waits for focus rather than running in onCreate because firstOpen anchors a
     * PopupWindow to ivIcon, which needs the activity window attached.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (isFirst) {
            isFirst = false
            if (BasePreference.isFirstOpen) {
                firstOpen()
            } else {
                openAdv()
            }
        }
    }

    private var isShowAd = false

    var mData: AdvBean? = null

    private fun openAdv() {
        val api = RetrofitFactory().create(ApiInterface::class.java)!!
        // The request runs on the io scheduler and results arrive on the main thread, where
        // advResult builds views.
        api.openAdv().convert().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<ArrayList<AdvBean>>>() {
                    override fun onNext(t: BaseResp<ArrayList<AdvBean>>) {
                        super.onNext(t)
                        // Only the first AdvBean in the returned list is used; an empty list goes
                        // straight to MainActivity, as a failure does.
                        advResult(t.data.isNotEmpty(), t.data.getOrElse(0) { AdvBean("", "", "","","","") })
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // On any failure, false makes advResult ignore the bean and go straight to
                        // MainActivity.
                        advResult(false, AdvBean("", "", "","","",""))
                    }
                })
    }

    private fun advResult(hasAd: Boolean, advBean: AdvBean) {
        if (hasAd) {
            mData = advBean
            isShowAd = true
            // Shows the ad image with a countdown of 3. jumpOver is the callback on this path that
            // starts MainActivity, releases the helper and finishes this screen.
            XsSplashHelper.getBuilder(this)
                .imgUrl(mData!!.image)
                .countDown(3)
                .listenr(object : XsSplashView.OnClickSplashListener {
                    override fun jumpOver() {
                        startActivity(Intent(this@LoadingActivity, MainActivity::class.java))
                        XsSplashHelper.destroy()
                        finish()
                    }

                    override fun clickSplash() {
                        // Clicking the splash image does not open anything
                        if (mData!!.url != "") {
                        }
                    }
                }).build().show()
        }else{
            isShowAd = false
            // Calling finish before startActivity still launches MainActivity, because finish only
            // marks this activity to close.
            this.finish()
            startActivity(Intent(this, MainActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
    }

    private fun firstOpen() {
        val contentView = LayoutInflater.from(this).inflate(R.layout.popu_first_open, null)
        val popupWindow = PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true)
        // Restores full alpha whenever the popup is dismissed, undoing the 0.5 dimming applied
        // just before it is shown. Dismissed with no answer (the back key), the first open is not
        // done and the app is left, as back does on its first screen.
        popupWindow.setOnDismissListener(PopupWindow.OnDismissListener {
            Utils.setBackgroundAlpha(this@LoadingActivity,1.0f)
            if (BasePreference.isFirstOpen) finish()
        })
        popupWindow.isTouchable=true
        // With a focusable popup, outside taps do not close it, so the user has to answer with one
        // of its buttons.
        popupWindow.isOutsideTouchable = false
        popupWindow.setBackgroundDrawable(BitmapDrawable(resources, null as Bitmap?))

        Utils.setBackgroundAlpha(this,0.5f)

        popupWindow.showAtLocation(this@LoadingActivity.findViewById(R.id.ivIcon) as ImageView, Gravity.CENTER, 0, 0)

        // Starts as true, so the agreement counts as accepted until the toggle is tapped; each tap
        // flips it and swaps the checkbox image to match.
        var aggrement_select=true
        contentView.findViewById<TextView>(R.id.agreement).onClick {
            this@LoadingActivity.startActivity(Intent(this@LoadingActivity,AgreementActivity::class.java))
        }

        contentView.findViewById<ImageView>(R.id.select_agreement).onClick {
            aggrement_select = !aggrement_select
            if (!aggrement_select){
                contentView.findViewById<ImageView>(R.id.select_agreement).setImageResource(R.drawable.login_reg_agreement_nor)
            }else{
                contentView.findViewById<ImageView>(R.id.select_agreement).setImageResource(R.drawable.login_reg_agreement_sel)
            }
        }

        // Declining still marks first open as done and continues to the ad, so the popup does not
        // come back on the next launch.
        contentView.findViewById<TextView>(R.id.no).onClick {
            BasePreference.isFirstOpen = false
            popupWindow.dismiss()
            openAdv()
        }
        contentView.findViewById<TextView>(R.id.yes).onClick {
            // With the box unchecked, this only shows a toast and leaves the popup open; with it
            // checked, it closes and continues like the no button.
            if (!aggrement_select){
                toast("请先同意协议")
                return@onClick
            }
            BasePreference.isFirstOpen = false
            popupWindow.dismiss()
            openAdv()
        }
    }
}
