/*
 * Shows a picture's details on a dark screen and keeps a page counter in sync with a ViewPager.
 * resultData inflates the picture layout and hands it, with the content bean, to
 * PicDetailsUtils.setPicInfo. The activity also forwards permission and activity results to the
 * dialogs that PicDetailsUtils keeps in shared fields, so those dialogs must already have been
 * created through PicDetailsUtils.
 */
package miderex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.widget.TextView
import miderex.app.R
import miderex.app.common.BaseActivity
import miderex.app.data.bean.ContentBean
import miderex.app.mvp.impls.PicDetailsPresenter
import miderex.app.utils.PicDetailsUtils

class PicOldDetailsActivity : BaseActivity<PicDetailsPresenter>(),ViewPager.OnPageChangeListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_black)
        initData()

    }


    fun initData() {

    }


    fun resultData(t: ContentBean) {
        val view = LayoutInflater.from(this).inflate(R.layout.activity_pic, null, false)
        PicDetailsUtils.setPicInfo(t,view,this)
    }


    override fun onPageScrollStateChanged(state: Int) {

    }



    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // The position is zero-based, so page 0 shows "1"; onPageSelected writes the same label.
        findViewById<TextView>(R.id.mCurrent).text = (position + 1).toString()
    }

    override fun onPageSelected(position: Int) {
        findViewById<TextView>(R.id.mCurrent).text = (position + 1).toString()

    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results always go to PicDetailsUtils.dialog, which must be non-null when this
        // runs.
        PicDetailsUtils.dialog!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A pending share dialog takes precedence and is cleared after one result, so later
        // results fall through to PicDetailsUtils.dialog.
        if (PicDetailsUtils.shareDialog!=null){
            PicDetailsUtils.shareDialog!!.tencentOnActivityResult(requestCode, resultCode, data)
            PicDetailsUtils.shareDialog = null
        }else if(PicDetailsUtils.dialog!=null){
            PicDetailsUtils.dialog!!.onActivityResult(requestCode, resultCode, data)
        }

    }


}
