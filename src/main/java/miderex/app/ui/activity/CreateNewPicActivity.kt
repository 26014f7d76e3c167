/*
 * Screen for composing and publishing a post with up to nine pictures, a title from mTitle and an
 * optional link to a current activity. mData backs a three-column grid through CreatePicAdapter,
 * and a trailing PicBean with an empty pic_str serves as the add slot, which addImage and the
 * delete handler keep in place. At startup the presenter is asked for the current activity, and
 * activityResult takes an ActivityBean to build the activity row. Publishing uploads each picture
 * through the presenter, and saveData counts UploadPicBean results until all are in, then sends
 * the joined URLs with the title and activityId. ImageDialog does the picking and is handed
 * permission and activity results.
 */
package miderex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import miderex.app.R
import miderex.app.common.BaseActivity
import miderex.app.data.bean.ActivityBean
import miderex.app.data.bean.PicBean
import miderex.app.data.bean.UploadPicBean
import miderex.app.decoration.VSpacesItemDecoration
import miderex.app.ext.toast
import miderex.app.mvp.impls.NewCreatePicPresenter
import miderex.app.ui.adapter.CreatePicAdapter
import miderex.app.utils.ImageDialog
import miderex.app.utils.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import java.io.File
import kotlinx.android.synthetic.main.activity_new_create_pic.*
import kotlinx.android.synthetic.main.item_create_pic.*
import org.devio.takephoto.model.InvokeParam
import org.devio.takephoto.permission.PermissionManager
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * 类描述：发表晒图
 */
class CreateNewPicActivity : BaseActivity<NewCreatePicPresenter>(), BaseQuickAdapter.OnItemChildClickListener {
    private lateinit var createPicAdapter: CreatePicAdapter// 显示图片的adapter
    /**
     * Grid items in display order; while there are fewer than nine pictures, the last entry has an
     * empty pic_str and acts as the add slot.
     */
    private val mData = java.util.ArrayList<PicBean>() // 图片列表
    private lateinit var dialog: ImageDialog // 选择图片的弹窗
    /**
     * Collects URLs in the order saveData receives them; cleared at each publish.
     */
    private val mPic = java.util.ArrayList<String>() // 上传后的图片地址
    /**
     * Counts finished uploads; the post is sent when it equals mData.size.
     */
    private var picCount = 0 // 图片计数
    /**
     * "0" is sent when no activity is joined or the activity option has been unchecked.
     */
    private var activityId = "0" // 参与的活动id
    /**
     * Whether the activity option is checked; starts true and flips on each tap of mActivity.
     */
    private var isSelect = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_create_pic)
        ScreenUtils.hideKeyBoard(this)
        initView()
        initClick()
    }

    fun initView() {
        center_txt.text = "\u53d1\u8868\u6652\u56fe"
        left_img.setImageResource(R.drawable.xj_nav_back_black)
        right_txt.text = "\u53d1\u5e03"
        // Seeds the add slot so an empty grid still shows one tappable cell.
        mData.add(PicBean(1, ""))
        createPicAdapter = CreatePicAdapter(this, R.layout.item_create_pic, mData)
        addPicView.addItemDecoration(VSpacesItemDecoration())
        addPicView.layoutManager = GridLayoutManager(this, 3)
        addPicView.isFocusable = false
        addPicView.setHasFixedSize(true)
        addPicView.adapter = createPicAdapter
        createPicAdapter.onItemChildClickListener = this
        presenter.currentActivityData(this)
    }

    fun activityResult(t: ActivityBean) {
        // 有当前活动的内容
        mActivity.visibility=View.VISIBLE
        mActivity_info.visibility=View.VISIBLE
        mActivity_info.onClick {
            val intent = Intent(this@CreateNewPicActivity, ActivityInfoActivity::class.java)
            intent.putExtra("id", t.id)
            val bundle = Bundle()
            bundle.putParcelable("mData", t)
            intent.putExtras(bundle)
            startActivity(intent)
        }
        // Titles over seven characters are cut to their first seven plus an ellipsis inside the
        // brackets.
        val label = if (t.title.length > 7) "参与【"+  t.title.substring(0, 7) + "...】活动"
        else "参与【" + t.title + "】活动"
        // label always holds literal text, so this branch runs for any title.
        if (!TextUtils.isEmpty(label)) {
            activityId = t.id
            val startIndex = label.indexOf("【")
            // The +1 makes the span end after the closing bracket, so both brackets are colored
            // along with the title.
            val endIndex = label.lastIndexOf("】") + 1
            val spanBuilder = SpannableStringBuilder(label)
            val mSpan = ForegroundColorSpan(resources.getColor(R.color.text_red)) // 需要设置的样式
            spanBuilder.setSpan(mSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) // 设置样式
            mActivity.movementMethod = LinkMovementMethod.getInstance()
            mActivity.text = spanBuilder
            mActivity.onClick {
                // Checked to unchecked shows icon_un_check, and back shows icon_check; savePic and
                // saveData read isSelect to drop the activity.
                val drawable = if(isSelect) {
                    isSelect = !isSelect
                    resources.getDrawable(R.drawable.icon_un_check)
                } else {
                    isSelect = !isSelect
                    resources.getDrawable(R.drawable.icon_check)
                }
                mActivity.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            }
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val viewId = view?.id
        when(viewId){
            addPic.id-> {
                // Only the add slot opens the picker; tapping a picture here does nothing.
                if (mData[position].pic_str == "") {
                    dialog = ImageDialog(this, R.style.editDialog, null, -1, null, 0)
                    if (!dialog.isShowing) {
                        dialog.show()
                    }
                }
            }
            picCover.id-> {
                mData.removeAt(position)
                // Nine pictures leave no add slot, so deleting one from a full list leaves eight
                // filled items and a slot with position 9 is appended.
                if (mData.size == 8 && mData[7].pic_str != "") {
                    mData.add(PicBean(9, ""))
                }
                createPicAdapter.setData(mData)
                createPicAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun initClick() {
        left_img.onClick { finish() }
        right_txt.onClick {
            // Stays disabled until the post request is sent or an upload returns, which blocks
            // repeat publishes.
            right_txt.isClickable = false
            savePic()
        }
        mPicView.onClick {
            if (mData.size <= 9) {
                // With nine cells, the list is full only when index 8 holds a picture; otherwise
                // the ninth cell is still the add slot.
                if (mData.size == 9 && mData[8].pic_str != "") {
                    toast("最多选择9个图")
                    return@onClick
                }
                dialog = ImageDialog(this@CreateNewPicActivity, R.style.editDialog, null, -1, null, 0)
                if (!dialog.isShowing) {
                    dialog.show()
                }
            } else {
                toast("最多选择9个图")
            }
        }
    }

    fun addImage(imagePath: java.util.ArrayList<String>) {
        // Drops the trailing add slot so new pictures follow the existing ones.
        if (mData.lastOrNull()?.pic_str == "") mData.removeAt(mData.size - 1)
        imagePath.indices.forEach {
            // Both branches append at the end and differ only in the position number; from just
            // the slot, adding two paths gives positions 1 and 2, then a slot at 3.
            if(it <= mData.size - 1 && mData[it].pic_str == "") mData.add(PicBean(it + 1, imagePath[it]))
            else mData.add(PicBean(mData.size + 1, imagePath[it]))
        }
        // The add slot returns only while fewer than nine items remain.
        if (mData.size < 9) {
            mData.add(PicBean(mData.size + 1, ""))
        }
        createPicAdapter.setData(mData)
        createPicAdapter.notifyDataSetChanged()
    }

    private fun savePic() {
        showLoading()
        mPic.clear()
        picCount = 0
        // Only the add slot is present, so text is posted without pictures and no upload callback
        // will re-enable the button.
        if (mData.size == 1 && mData[0].pic_str == "") {
            right_txt.isClickable = true
            if (!isSelect) activityId = "0"
            presenter.newCreatePic(this, mTitle.text.toString(), "", activityId)
        } else {
            // Each picture is uploaded with its position, and the empty slot is removed so
            // mData.size matches the number of uploads saveData counts.
            mData.indices.forEach {
                if(mData[it].pic_str != "") {
                    presenter.upLoadFile(this, File(mData[it].pic_str), mData[it].position)
                } else {
                    mData.removeAt(it)
                }
            }
        }
    }

    fun saveData(t: UploadPicBean, key: Int) {
        right_txt.isClickable = true
        picCount++
        mPic.add(t.url)
        // Runs once every upload has reported, e.g. the third result when mData holds three
        // pictures.
        if (picCount == mData.size) {
            var url = ""
            // Joins with a trailing comma, e.g. ["a","b"] becomes "a,b," and then "a,b".
            mPic.indices.forEach { url += "${mPic[it]}," }
            if (url.length > 0) {
                // When the last URL is empty the string ends in ",,", so both are cut; ["a",""]
                // gives "a,," and then "a".
                if (mPic[mPic.size - 1] == "") {
                    url = url.substring(0, url.length - 2)
                } else {
                    url = url.substring(0, url.length - 1)
                }
            }
            // An unchecked activity is sent as "0".
            if (!isSelect) activityId = "0"
            presenter.newCreatePic(this, mTitle.text.toString(), url, activityId)
        }
    }

    /**
     * 将回调传到插件
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // takephoto's PermissionManager resolves the request and resumes the dialog's pending
        // invocation with it.
        val type: PermissionManager.TPermissionType = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val invokeParam: InvokeParam = dialog.invokeParam
        PermissionManager.handlePermissionsResult(this, type, invokeParam, dialog)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // dialog is created only on the first picker tap, so results that arrive before then are
        // ignored.
        if (::dialog.isInitialized) dialog.onResult(requestCode, resultCode, data)
    }

}
