/*
 * Shows an activity's rules, passed in as an ActivityBean. It reuses the QR-code layout with the
 * QR image hidden. initView installs an image loader on the shared XRichText instance before
 * initData fills imageArray with the image entries. The loader reads that list only when an image
 * is loaded, after ContentUtils has rendered the content. Each image is then sized to the screen
 * width less 32dp, keeping its aspect ratio.
 */
package miderex.app.ui.activity

import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.ImageView

import miderex.app.R
import miderex.app.data.bean.ActivityBean
import miderex.app.data.bean.Content
import miderex.app.ui.adapter.ActivityListAdapter
import miderex.app.utils.ContentUtils
import miderex.app.utils.GlideUtils
import miderex.app.utils.ScreenUtils

import com.sendtion.xrichtext.IImageLoader
import com.sendtion.xrichtext.XRichText

import kotlinx.android.synthetic.main.activity_qr_code.*

import org.jetbrains.anko.sdk25.coroutines.onClick

class ActivityInfoActivity : FragmentActivity() {
    lateinit var adapter: ActivityListAdapter
    /**
     * Holds only the entries whose type is "image", so the loader can look up each URL's width and
     * height.
     */
    private val imageArray = ArrayList<Content>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_code)

        initView()
        initData()
    }

    private fun initView() {
        //标题
        center_txt.setText("活动规则")
        left_img.setImageResource(R.drawable.xj_nav_back_black)
        left_img.onClick { finish() }
        img_qrCode.setVisibility(View.GONE)
        //设置加载图片的imageloder
        initImageLoader()
    }

    fun initData() {
        // If the extras or the "mData" entry are missing, or the entry is not an ActivityBean,
        // this throws while the screen opens.
        val mData = intent.extras.getParcelable<Parcelable>("mData") as ActivityBean

        mTitle.setText(mData.title)

        // With empty content, 0..-1 is an empty range, so no images are collected.
        for (i in 0..mData.content.size - 1) {
            if (mData.content.get(i).type.equals("image")) {
                imageArray.add(mData.content.get(i))
            }
        }

        ContentUtils.showDetailTextData(this, tv_note_content, null, mData.content)
    }

    /**
     * 设置加载图片的具体实现
     */
    private fun initImageLoader() {
        // Setting the loader on the shared instance replaces any loader set earlier.
        XRichText.getInstance().setImageLoader(object : IImageLoader {
            override fun loadImage(url: String?, imageView: ImageView?, type: Int) {
                for (i in 0..imageArray.size - 1) {
                    // A URL missing from imageArray loads nothing. A URL listed twice is loaded
                    // once per match.
                    if (imageArray[i].value.equals(url)) {
                        //设置展示的具体宽度
                        val showImageWidth = ScreenUtils.getScreenWidth(this@ActivityInfoActivity) - ScreenUtils.dip2px(this@ActivityInfoActivity, 32f)
                        // Float division keeps the ratio: an 800×600 image gives 984 × 0.75 =
                        // 738px.
                        val showHeight = showImageWidth * (imageArray[i].height.toFloat() / imageArray[i].width)
                        GlideUtils.loadThumbnailImage(this@ActivityInfoActivity, url, imageView!!,
                                showImageWidth, showHeight.toInt())
                    }
                }
            }
        })
    }
}
