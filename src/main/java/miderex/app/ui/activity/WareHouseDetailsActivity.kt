/*
 * Shows one warehouse cigar record passed in through the intent and lets the user change its
 * count, edit it or delete it. onCreate reads the position, id and parcelable record, then
 * initView sets up the toolbar and buttons and initData calls showContent, which binds text, tags,
 * photos and rich content from the record. Count and delete actions go through the presenter,
 * while the shown count is changed locally. Both back paths return the position and that count
 * with result code 10086, and resultDelete shows a message and closes the screen.
 */
package miderex.app.ui.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View

import miderex.app.R
import miderex.app.common.BaseActivity
import miderex.app.common.BasePreference
import miderex.app.data.bean.Image
import miderex.app.data.bean.WareHouseDataBean
import miderex.app.ext.toast
import miderex.app.mvp.impls.WareHouseDetailsPresenter
import miderex.app.utils.ContentUtils
import miderex.app.utils.GlideUtils
import miderex.app.utils.PicDetailsUtils
import miderex.app.utils.ScreenUtils

import com.sendtion.xrichtext.XRichText

import kotlinx.android.synthetic.main.activity_cigar_details.*

import org.jetbrains.anko.sdk25.coroutines.onClick

class WareHouseDetailsActivity : BaseActivity<WareHouseDetailsPresenter>() {

    private lateinit var builder: AlertDialog.Builder

    lateinit var id:String

    /**
     * Read from the intent (0 if absent) and handed back unchanged in the result intent.
     */
    private var position = 0

    /**
     * Filled from mData.images; the rich-text image loader looks up each URL here to get that
     * image's size.
     */
    private val imageArray = ArrayList<Image>()

    private lateinit var mData: WareHouseDataBean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cigar_details)
        position = intent.getIntExtra("position",0)
        id = intent.getStringExtra("id")
        // The record must be in the extras under "mData", as everything shown later is read from
        // it.
        mData = intent.extras.getParcelable<WareHouseDataBean>("mData") as WareHouseDataBean
        initView()
        initData()
    }

    /**
     * Same result as the back arrow in initView: the caller gets the position and the current text
     * of mCount, which includes any local plus or minus taps.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("position",position)
        intent.putExtra("mCount",mCount.text)
        setResult(10086,intent)
        super.onBackPressed()
    }

    fun initView(){
        myScore_rl.visibility = View.GONE
        center_txt.text = ""

        left_img.setImageResource(R.drawable.xj_nav_back_black)

        left_img.onClick {
            val intent = Intent()
            intent.putExtra("position",position)
            intent.putExtra("mCount",mCount.text)
            setResult(10086,intent)
            finish()
        }

        right_txt.text = "删除"

        right_txt.onClick {
            showDeleteDialog()
        }

        mChange.onClick {
            // Opens CigarAddActivity with the current record under "mDataInfo"; this screen stays
            // open and is not refreshed here.
            val intent = Intent(this@WareHouseDetailsActivity, CigarAddActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("mDataInfo", mData)
            intent.putExtras(bundle)
            startActivity(intent)
        }

        mList.visibility = View.GONE
        mScore.visibility = View.GONE

        cigarCount.visibility = View.VISIBLE
    }

    private fun initData() {
        showContent()
    }



    private fun initImageLoader() {
        // Called for each image URL in the rich text; every entry in imageArray with a matching
        // URL triggers a load, and a URL with no match loads nothing.
        XRichText.getInstance().setImageLoader { url, imageView, position ->
            for (i in 0 until imageArray.size) {
                if (imageArray[i].url == url) {
                    //根据图片尺寸等比例缩小后显示
                    val width = ScreenUtils.getScreenWidth(this@WareHouseDetailsActivity)
                    // Keeps the aspect ratio at full screen width, e.g. 1080 wide with an 800x600
                    // image gives 1080 * 0.75 = 810 high.
                    val height = width * (imageArray[i].height.toFloat() / imageArray[i].width)
                    GlideUtils.loadThumbnailImage(this@WareHouseDetailsActivity,url,imageView,width,height.toInt())
                }
            }
        }
    }

    private fun showContent(){
        // imageArray is filled before the loader is installed and before the rich text is shown at
        // the end of this method, so lookups find the sizes.
        for (i in 0 until mData.images.size) {
            imageArray.add(mData.images[i])
        }
        initImageLoader()
        GlideUtils.loadFitXYImage(this@WareHouseDetailsActivity,mData.thumbnail_src,cigar_img)

        cigar_name.text = mData.title

        // The grade string is halved for the star bar, e.g. "8" gives 4.0 stars; it must parse as
        // a number.
        ratingbar.setStar(mData.grade.toFloat()/2)

        mScore.text = mData.grade

        tag1.visibility = View.INVISIBLE
        tag2.visibility = View.INVISIBLE
        tag3.visibility = View.INVISIBLE

        mCount.text = mData.amount

        // The shown count changes at once by one, without waiting for the presenter; mCount's text
        // must parse as an integer.
        mAdd.onClick {
            presenter.cigarChange(this@WareHouseDetailsActivity,"1",mData.id)
            mCount.text = (mCount.text.toString().toInt() + 1 ).toString()
        }

        mMinus.onClick {
            presenter.cigarChange(this@WareHouseDetailsActivity,"-1",mData.id)
            mCount.text = (mCount.text.toString().toInt() - 1 ).toString()
        }


        // Tags were hidden above, so only as many of the three slots as there are tags become
        // visible; from index 3 on the loop stops.
        tagLoop@ for (i in 0 until mData.tagsList.size) {
            when (i) {
                0 -> {
                    tag1.visibility = View.VISIBLE
                    tag1.text = mData.tagsList[i].tags_name
                }
                1 -> {
                    tag2.visibility = View.VISIBLE
                    tag2.text = mData.tagsList[i].tags_name
                }
                2 -> {
                    tag3.visibility = View.VISIBLE
                    tag3.text = mData.tagsList[i].tags_name
                }
                else -> {
                    break@tagLoop
                }
            }
        }

        line1.text = "型号：" + mData.kougan + "  产地：" + mData.place_name + "  风味：" + mData.fengwei + " "

        line2.text = "长度：" + mData.width_name + "  环经：" + mData.ring_radius_name

        // With empty content, line3 keeps whatever text the layout gives it.
        if (mData.content.isNotEmpty()) {
            line3.text = "备注：" + mData.content
        }


        // The photo area stays hidden unless the record has at least one photo; up to four slots
        // get images, but list holds every URL.
        imageLy.visibility = View.GONE
        val list = ArrayList<String>()
        for (i in 0 until mData.photo!!.size) {
            imageLy.visibility = View.VISIBLE
            list.add(mData.photo!![i].url)
            when (i) {
                0 -> {
                    GlideUtils.loadNormalImage(this@WareHouseDetailsActivity, mData.photo!![i].url, mImage1)
                }
                1 -> {
                    GlideUtils.loadNormalImage(this@WareHouseDetailsActivity, mData.photo!![i].url, mImage2)
                }
                2 -> {
                    GlideUtils.loadNormalImage(this@WareHouseDetailsActivity, mData.photo!![i].url, mImage3)
                }
                3 -> {
                    GlideUtils.loadNormalImage(this@WareHouseDetailsActivity, mData.photo!![i].url, mImage4)
                }
            }
        }

        // Each slot opens the picture viewer on the full URL list, starting at that slot's index.
        mImage1.onClick {
            PicDetailsUtils.setPicInfo(this@WareHouseDetailsActivity,list,0,mImage1)
        }
        mImage2.onClick {
            PicDetailsUtils.setPicInfo(this@WareHouseDetailsActivity,list,1,mImage2)
        }
        mImage3.onClick {
            PicDetailsUtils.setPicInfo(this@WareHouseDetailsActivity,list,2,mImage3)
        }
        mImage4.onClick {
            PicDetailsUtils.setPicInfo(this@WareHouseDetailsActivity,list,3,mImage4)
        }

        ContentUtils.showCigarWareTextData(this@WareHouseDetailsActivity,tv_note_content,mData)
    }

    fun resultDelete(msg:String){
        toast(msg)
        finish()
    }

    private fun showDeleteDialog() {
        // Uses the id from the intent, not mData.id, for the delete request.
        builder = AlertDialog.Builder(this)
            .setIcon(R.mipmap.ic_launcher)
            .setMessage("删除后不可恢复，确定删除？")
            .setPositiveButton("确定", DialogInterface.OnClickListener { dialog, which ->
                presenter.deleteCigar(this@WareHouseDetailsActivity, id)
                // Set as soon as the delete request is made, before any result comes back.
                BasePreference.isWareFresh = true
                dialog.dismiss()
            })

            .setNegativeButton("取消",  { dialog, which ->
                dialog.dismiss()
            })
        builder.create().show()

    }
}
