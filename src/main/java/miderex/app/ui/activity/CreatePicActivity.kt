/*
 * Lets the user compose a picture post in a rich-text editor: a title field, then images each
 * followed by a caption field, plus an add button that opens an image picker dialog. Pressing
 * publish checks the title and content, collects local image paths keyed by their position in the
 * editor's edit data, and uploads each one through the presenter. saveData handles one finished
 * upload: it swaps in the returned URL, and once every upload has reported, turns each image and
 * its caption into a JSON array string and asks the presenter to create the post. Permission and
 * activity results are forwarded to the picker dialog.
 */
package miderex.app.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import miderex.app.R
import miderex.app.common.BaseActivity
import miderex.app.data.bean.UploadPicBean
import miderex.app.mvp.impls.CreatePicPresenter
import miderex.app.utils.GlideUtils
import miderex.app.utils.ImageDialog
import miderex.app.utils.ScreenUtils
import com.sendtion.xrichtext.IImageLoader
import com.sendtion.xrichtext.RichTextEditor
import com.sendtion.xrichtext.XRichText
import java.io.File
import kotlinx.android.synthetic.main.activity_create_pic.*
import org.devio.takephoto.permission.PermissionManager
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.sdk25.coroutines.onClick

// 发表晒图-富文本编辑
class CreatePicActivity : BaseActivity<CreatePicPresenter>() {

    /**
     * Snapshot of the editor contents taken in savePic; saveData writes uploaded URLs back into
     * this same list by index.
     */
    private lateinit var editList: List<RichTextEditor.EditData>

    /**
     * Uploads finished in the current batch; reset to zero before uploads start and compared with
     * urlMap.size to spot the last one.
     */
    private var picCount = 0//已上传图片个数

    /**
     * Sent as the activity id with every createPic call.
     */
    private var activityId = "0"

    /**
     * Maps an edit-data index to a local image path; savePic rebuilds it from editList, and its
     * size is the number of uploads saveData waits for.
     */
    private var urlMap = HashMap<Int,String>()

    /**
     * Created only when the add button is tapped, which is why onActivityResult checks
     * isInitialized before using it.
     */
    private lateinit var dialog: ImageDialog

    /**
     * Views are set up before the click handlers, and the image loader is registered before the
     * editor gets its add button and caption field.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_pic)
        ScreenUtils.hideKeyBoard(this)
        initView()
        initClick()
        initImageLoader()
        initRichView()
    }
    fun initView() {
            center_txt.text = "发表晒图"
            left_img.setImageResource(R.drawable.xj_nav_back_black)
            right_txt.text = "发布"
    }
    private fun initClick() {

        //左边按钮
        left_img.onClick {
            finish()
        }

        right_txt.onClick {
            savePic()
        }

        et_note_content?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (event.action == MotionEvent.ACTION_SCROLL) {
                } else if (event.action == MotionEvent.ACTION_DOWN) {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
                    et_note_content?.requestFocus()
                }
                // Returning false lets the editor still handle the touch after the keyboard is
                // toggled and focus is requested.
                return false
            }
        })
    }

    /**
     * 添加图片到富文本剪辑器
     *
     * @param imagePath
     */
    fun addImage(imagePath: String) {
        // Stores the path under the same index where the image view is inserted below; savePic
        // clears and rebuilds this map before uploading.
        urlMap[et_note_content.lastIndex - 2] = imagePath
        val layout = et_note_content.getChildAt(0) as LinearLayout//因为外层是布局，子元素是EditText

        val etContent = et_note_content!!.createEditText("添加图片描述(100字以内)", 10)
        etContent.gravity = Gravity.CENTER_HORIZONTAL//图片标题内容水平居中
        etContent!!.maxEms = 100
        et_note_content?.addImageViewAtIndex(et_note_content!!.lastIndex - 2, imagePath)

        // Turns off the container's layout animation so the caption field appears at once.
        layout.layoutTransition = null//取消布局动画
        layout.addView(etContent, et_note_content!!.lastIndex - 2)
        etContent.requestFocus()
        etContent.setSelection(0, 0)//光标移到开头
    }


    private fun initRichView() {
        val iv_add = ImageView(this)
        iv_add.setImageResource(R.drawable.xj_post_showpic_itemview_add_btn)
        iv_add.backgroundResource = R.drawable.shape_round_solid_gray
        // The add button spans the full width, with a height of 120dp converted to pixels.
        val lpimg = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(this, 120f))
        lpimg.setMargins(20, 20, 20, 20)
        iv_add.layoutParams = lpimg
        iv_add.setScaleType(ImageView.ScaleType.CENTER)
        iv_add.onClick {
            // A new dialog is built on every tap and kept in the field so permission and activity
            // results can reach it.
            dialog = ImageDialog(this@CreatePicActivity, R.style.editDialog, null, -1, null, 0)
            if (!dialog.isShowing()) {
                dialog.show()
            }
        }


        val layout = et_note_content.getChildAt(0) as LinearLayout//因为外层是布局，子元素是EditText

        val etContent = et_note_content!!.createEditText("添加图片描述(100字以内)", 10)
        etContent.gravity = Gravity.CENTER_HORIZONTAL//图片标题内容水平居中
        etContent!!.maxEms = 100
        val editData = et_note_content.buildEditData()
        // When the editor's first entry has empty text, that first child is removed before the add
        // button and its caption field are appended.
        if(editData.get(0).inputStr == ""){
            layout.removeViewAt(0)
        }
        layout.layoutTransition = null//取消布局动画
        layout.addView(iv_add, et_note_content!!.lastIndex)
        layout.addView(etContent, et_note_content!!.lastIndex)
        etContent.requestFocus()
        etContent.setSelection(0, 0)
    }
    private fun savePic() {
        editList = et_note_content!!.buildEditData()
        // Publishing stops with a toast when the title is empty or the editor yields no entries.
        if (mTitle.text.toString().isEmpty()) {
            Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show()
            return
        }
        if (editList.isEmpty()) {
            Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show()
            return
        }
        urlMap.clear()
        // Keys are positions in editList, so an upload result can be written back to the matching
        // entry in saveData.
        editList.forEachIndexed { i, data -> if (data.imagePath != null) urlMap[i] = data.imagePath }
        if(urlMap.size == 0){
            var content = "["
            for(index in  0..editList.size-1){
                if(editList[index].imagePath!=null){
                    var strList = editList[index].inputStr.split("\n")
                    var contentStr = ""
                    for(cis in 0 .. strList.size-1){
                        // Each line gets a literal backslash-n prefix, and backslashes and double
                        // quotes are escaped for the hand-built JSON; for example the input a,
                        // newline, b becomes \na\nb in the JSON text.
                        contentStr += "\\n"+strList[cis].replace("\n","")
                                .replace("\\","\\\\").replace("\"","\\\"")
                    }
                    content += "{\"content\":\""+contentStr+"\",\"image\":\"" +
                            editList[index].imagePath+"\"},"
                }

            }
            content = content.removeSuffix(",") + "]"
            presenter.createPic(this, mTitle.text.toString(),content,activityId)
        }else{
            showLoading()
            // The counter is reset before the loop so saveData counts only this batch; each upload
            // is given its editList index, the same kind of key saveData receives.
            picCount = 0
            for((index,url) in urlMap){
                presenter.upLoadFile(this,File(url),index)
            }
        }
    }

    fun saveData(t:UploadPicBean,key:Int){
        // Replaces the local path with the uploaded URL, so the JSON built below carries remote
        // addresses.
        editList[key].imagePath = t.url
        // The post is built only when the finished-upload count reaches the number of images; with
        // three images the third call triggers it.
        if(++picCount == urlMap.size){
            var content = "["
            for(index in  0..editList.size-1){
                if(editList[index].imagePath!=null){
                    // The caption is read from the entry right after the image, matching the
                    // image-then-caption-field order in which addImage inserts them.
                    var strList = editList[index + 1].inputStr.split("\n")
                    var contentStr = ""
                    for(cis in 0 .. strList.size-1){
                        contentStr += "\\n"+strList[cis].replace("\n","")
                                .replace("\\","\\\\").replace("\"","\\\"")
                    }
                    content += "{\"content\":\""+contentStr+"\",\"image\":\"" +
                            editList[index].imagePath+"\"},"
                }

            }
            // Removes the final character, the comma after the last object, before closing the
            // array.
            content = content.substring(0,content.length -1) + "]"
            presenter.createPic(this, mTitle.text.toString(),content,activityId)
        }
    }
    private fun initImageLoader() {
        XRichText.getInstance().setImageLoader(object : IImageLoader {
            override fun loadImage(imagePath: String, iv: ImageView,w:Int) {
                // Decodes the whole file to read its dimensions, then loads a thumbnail with Glide
                // at the screen width and a height worked out from those dimensions.
                val bitmap = BitmapFactory.decodeFile(imagePath)
                val mHeight = bitmap.height
                val mWidth = bitmap.width

                val widthPixels = ScreenUtils.getScreenWidth(this@CreatePicActivity)
                if(mWidth>mHeight){
                    GlideUtils.loadThumbnailImage(this@CreatePicActivity,imagePath, iv,
                            widthPixels,((mHeight/(mWidth.toFloat()))* mWidth).toInt())
                }else{
                    GlideUtils.loadThumbnailImage(this@CreatePicActivity,imagePath, iv,
                            widthPixels,((mWidth/(mHeight.toFloat()))* mHeight).toInt())
                }

            }
        })
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Converts the raw result into a PermissionManager type and passes it on with the dialog's
        // stored invokeParam so the picker can continue.
        val type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionManager.handlePermissionsResult(this, type, dialog.invokeParam, dialog)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Lets the picker dialog handle camera or gallery results.
        if (::dialog.isInitialized) dialog.onResult(requestCode, resultCode, data)
    }

}
