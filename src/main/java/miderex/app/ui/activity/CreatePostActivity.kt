/*
 * Lets the user write a post with a title and a rich-text body of text and images, then publishes
 * it through the presenter. Publishing takes a snapshot of the editor. With no images, a JSON
 * array of text items is built and sent at once. Otherwise every entry with an image path is
 * uploaded first, and saveData builds text and image items once enough upload responses have
 * arrived. urlMap and picCount are shared by savePic and saveData and are reset before each upload
 * round. The activity id is sent unless the user toggled the tag off, in which case "0" is sent.
 */
package miderex.app.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout

import miderex.app.R
import miderex.app.common.BaseActivity
import miderex.app.data.bean.ActivityBean
import miderex.app.data.bean.UploadPicBean
import miderex.app.ext.toast
import miderex.app.mvp.impls.CreatePostPresenter
import miderex.app.utils.GlideUtils
import miderex.app.utils.ImageDialog
import miderex.app.utils.ScreenUtils

import com.sendtion.xrichtext.IImageLoader
import com.sendtion.xrichtext.RichTextEditor
import com.sendtion.xrichtext.XRichText

import java.io.File

import kotlinx.android.synthetic.main.activity_create_post.*

import org.devio.takephoto.permission.PermissionManager
import org.jetbrains.anko.sdk25.coroutines.onClick

class CreatePostActivity : BaseActivity<CreatePostPresenter>() {
    /**
     * Maps an editor index to the image path at that index; savePic rebuilds it, and its size is
     * the number of responses saveData waits for.
     */
    private var urlMap: HashMap<Int, String> = HashMap()
    /**
     * Counts upload responses in the current publish round; savePic sets it to 0 before uploads
     * start.
     */
    private var picCount: Int = 0
    /**
     * Snapshot of the editor taken in savePic; saveData writes uploaded URLs back into it by
     * index.
     */
    private lateinit var editList: List<RichTextEditor.EditData>
    /**
     * Stays "0" when no activity is attached or the user has deselected the tag.
     */
    private var activityId = "0"
    /**
     * True while the activity tag is checked; each tap on mActivity flips it.
     */
    private var isSelect = true
    private var isOpen = true

    private lateinit var dialog: ImageDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_post)
        ScreenUtils.hideKeyBoard(this)
        initClick()
        initView()
        initImageLoader()
    }

    /**
     * Sets the title bar texts and asks the presenter for the current activity data.
     */
    fun initView() {
        center_txt.text = "发表文章"
        left_img.setImageResource(R.drawable.xj_nav_back_black)
        right_txt.text = "发布"
        presenter.currentActivityData(this)
    }

    /**
     * Shows the activity tag with the bracketed title in red; tapping the info view opens
     * ActivityInfoActivity with the id and the whole bean.
     */
    fun activityResult(t: ActivityBean) {
        mActivity.visibility = View.VISIBLE
        mActivity_info.visibility = View.VISIBLE
        mActivity_info.onClick {
            val intent = Intent(this@CreatePostActivity, ActivityInfoActivity::class.java)
            intent.putExtra("id", t.id)
            val bundle = Bundle()
            bundle.putParcelable("mData", t)
            intent.putExtras(bundle)
            startActivity(intent)
        }
        // Titles longer than seven characters are cut to seven plus an ellipsis, so a ten-letter
        // title "ABCDEFGHIJ" gives the bracketed part "ABCDEFG...".
        val label = if (t.title.length > 7) {
            "参与【${t.title.substring(0, 7)}...】活动"
        } else {
            "参与【${t.title}】活动"
        }

        if (!TextUtils.isEmpty(label)) {
            activityId = t.id
            val spanString = SpannableStringBuilder(label)
            val startIndex = label.indexOf("【")
            // Adding 1 makes the exclusive span end cover the closing bracket, so the whole
            // bracketed title is colored.
            val endIndex = label.lastIndexOf("】") + 1
            spanString.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.text_red)),
                startIndex,
                endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            mActivity.movementMethod = LinkMovementMethod.getInstance();
            mActivity.text = spanString

            mActivity.onClick {
                // The icon matches the new state: a checked tag becomes unchecked and shows
                // icon_un_check, and the reverse.
                val drawable: Drawable = if (isSelect) {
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

    private fun initClick() {
        left_img.onClick {
            finish()
        }
        right_txt.onClick {
            // Disabled so repeated taps do not start a second publish; each early return and each
            // upload response enables it again.
            right_txt.isClickable = false
            savePic()
        }
        mPic.onClick {
            // A new dialog is created on every tap and replaces the field, so permission and
            // activity results go to the latest one.
            dialog = ImageDialog(this@CreatePostActivity, R.style.editDialog, null, 0)
            if (!dialog.isShowing){
                dialog.show()
            }
        }
        et_note_content.setOnTouchListener(View.OnTouchListener { v, event ->
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (event.action == MotionEvent.ACTION_DOWN) {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
                et_note_content.requestFocus()
            }
            // Returning false leaves the touch to the editor, so it still handles it as usual.
            false
        })
    }

    private fun savePic() {

        // Taken before the checks because later steps and the upload callbacks index into this
        // list.
        editList = et_note_content.buildEditData()
        if (mTitle.text.toString().isEmpty()) {
            toast("请输入标题")
            right_txt.isClickable = true
            return
        }

        if (editList.isEmpty()) {
            toast("请输入内容")
            right_txt.isClickable = true
            return
        }
        urlMap.clear()
        // Keys are positions in editList, so saveData can write each uploaded URL back to the
        // matching entry.
        editList.forEachIndexed { i, data -> if (data.imagePath != null) urlMap.put(i, data.imagePath) }
        if (urlMap.size == 0) {
            right_txt.isClickable = true
            var content = "["
            val size = editList.size
            for (i in 0 until size) {
                val editData = editList[i]
                if (editData.inputStr != null) {
                    // Entries holding only a line break are left out of the content.
                    if (editData.inputStr != "\n") {
                        var st = ""
                        // Each line becomes an escaped newline followed by the line, with
                        // backslashes escaped before quotes, so the quotes' added backslashes are
                        // not doubled. For example, "a\nb" gives the value \na\nb with literal
                        // backslashes.
                        editData.inputStr.split("\n").forEach { t ->
                            st += "\\n" + t.replace("\n", "").replace("\\", "\\\\").replace("\"", "\\\"")
                        }
                        content += "{\"type\":\"text\",\"value\":\"" + st + "\"},"
                    }
                }
            }
            // Drops the trailing comma left by the last item before closing the array.
            val substring = content.substring(0, content.length - 1)
            content =
                "$substring]"
            if (!isSelect) {
                activityId = "0"
            }
            presenter.createPost(this, mTitle.text.toString(), content, activityId)
        } else {
            showLoading()
            picCount = 0
            // Each upload carries its editor index, so the response can be matched in saveData.
            for ((k, url) in urlMap) {
                presenter.upLoadFile(this, File(url), k)
            }
        }
    }

    fun saveData(t: UploadPicBean, key: Int) {
        right_txt.isClickable = true
        // Replaces the local path with the uploaded URL, so the final content refers to uploaded
        // images.
        editList[key].imagePath = t.url
        picCount++
        if (picCount == urlMap.size) {
            var content = "["
            val size = editList.size
            for (i in 0 until size) {
                val inputStr = editList[i].inputStr
                if (inputStr != null) {
                    if (inputStr == "\n") {
                        continue
                    }
                    var st = ""
                    inputStr.split("\n").forEach { t ->
                        st += "\\n" + t.replace("\n", "").replace("\\", "\\\\").replace("\"", "\\\"")
                    }
                    content += "{\"type\":\"text\",\"value\":\"" + st + "\"},"
                }
                // An entry's image item follows its text item, keeping editor order in the array.
                editList[i].imagePath?.let {
                    content = content + "{\"type\":\"image\",\"value\":\"" + editList[i].imagePath + "\"},"
                }
            }
            val substring =
                content.substring(0, content.length - 1)
            content = "$substring]"
            if (!isSelect) {
                activityId = "0"
            }
            presenter.createPost(this, mTitle.text.toString(), content, activityId)
        }

    }

    fun addImage(imagePath: String) {
        // The image goes at the editor's last index, and a new empty text field of size 15 follows
        // it so typing can continue below the image.
        urlMap.put(et_note_content.lastIndex, imagePath)
        et_note_content.addImageViewAtIndex(et_note_content.lastIndex, imagePath)

        // The editor's first child is the layout holding its text and image views.
        val layout = et_note_content.getChildAt(0) as LinearLayout
        val editText = et_note_content.createEditText("", 15)
        layout.addView(editText, et_note_content.lastIndex)
        editText.requestFocus()

    }

    /**
     * 初始化富文本编辑器的图片加载器
     */
    private fun initImageLoader() {
        // Sets the loader on the shared XRichText instance, so editor images load through Glide
        // with this activity as context.
        XRichText.getInstance().setImageLoader(object : IImageLoader {
            override fun loadImage(imagePath: String, imageView: ImageView, imageWidth: Int) {
                GlideUtils.loadNormalImage(this@CreatePostActivity, imagePath, imageView)
            }
        })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val type =
            PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards permission results together with the dialog's pending invoke parameters, so the
        // dialog can continue its photo request.
        PermissionManager.handlePermissionsResult(this, type, dialog.invokeParam, dialog);
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The dialog exists only after mPic has been tapped; until then there is nothing to pass
        // the result to.
        if (::dialog.isInitialized) dialog.onResult(requestCode, resultCode, data)
    }

}
