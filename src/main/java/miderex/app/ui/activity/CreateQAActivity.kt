/*
 * Lets the user compose a titled question in a rich-text editor and submit it through
 * CreateQAPresenter. Tapping publish disables the button and runs savePic. savePic reads the
 * editor blocks, checks the title and content, and then does one of two things: it sends the text
 * blocks straight away as a JSON array string, or it first uploads every local image. Upload
 * results arrive one at a time in saveData, which replaces each block's local path with the
 * returned URL. Once the count matches the number of images, saveData serializes text and image
 * blocks in order and calls createQA. editList, urlMap and picCount are the state shared between
 * these two steps, and images picked through ImageDialog are inserted by addImage.
 */
package miderex.app.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import miderex.app.R
import miderex.app.common.BaseActivity
import miderex.app.data.bean.UploadPicBean
import miderex.app.ext.toast
import miderex.app.mvp.impls.CreateQAPresenter
import miderex.app.utils.GlideUtils
import miderex.app.utils.ImageDialog

import com.sendtion.xrichtext.IImageLoader
import com.sendtion.xrichtext.RichTextEditor
import com.sendtion.xrichtext.XRichText

import java.io.File

import org.devio.takephoto.permission.PermissionManager
import org.jetbrains.anko.sdk25.coroutines.onClick

class CreateQAActivity : BaseActivity<CreateQAPresenter>() {

    /**
     * A new dialog is created on each tap of the picture button; onActivityResult only uses it
     * once it has been initialized.
     */
    private lateinit var dialog : ImageDialog

    /**
     * Counts the upload results received in the current publish attempt; it is reset to zero
     * before uploads start.
     */
    private var picCount :Int = 0

    /**
     * True while the question is in the public state; it flips on every tap of the toggle.
     */
    private var isOpen : Boolean = true

    /**
     * Maps an editor block index to a local image path; savePic rebuilds it from the editor, so
     * its size is the number of upload results to wait for.
     */
    private val urlMap = HashMap<Int,String>()

    /**
     * Snapshot of the editor blocks taken in savePic; saveData writes uploaded URLs into it by
     * index, so it must be assigned before any upload result arrives.
     */
    private lateinit var editList : List<RichTextEditor.EditData>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_post)

        initClick()
        initView()

        initImageLoader()
    }

    fun initView() {
        findViewById<TextView>(R.id.center_txt).text = "发表提问"
        findViewById<ImageView>(R.id.left_img).setImageResource(R.drawable.xj_nav_back_black)
        findViewById<TextView>(R.id.right_txt).text = "发布"
        findViewById<TextView>(R.id.mOpen).visibility = View.GONE

    }

    private fun initClick() {
        findViewById<ImageView>(R.id.left_img).onClick {
            finish() }
        findViewById<TextView>(R.id.right_txt).onClick {
            // Disabling the button blocks a second publish while one is running; each validation
            // failure and each upload result enables it again.
            findViewById<TextView>(R.id.right_txt).isClickable = false
            savePic()
        }
        findViewById<TextView>(R.id.mOpen).onClick {
            // The icon and label are chosen from the state before the flip: tapping while public
            // shows the selected icon and "不公开", then isOpen becomes false.
            var drawable: Drawable

            if (isOpen) {
                drawable = resources.getDrawable(R.drawable.xj_post_article_toolbar_open_sel)
            } else {
                drawable = resources.getDrawable(R.drawable.xj_post_article_toolbar_open_nor)
            }

            if (isOpen) {
                findViewById<TextView>(R.id.mOpen).text = "不公开"
            } else {
                findViewById<TextView>(R.id.mOpen).text = "公开"
            }

            isOpen = !isOpen

            // setCompoundDrawables does not size the drawable itself, so bounds are set to its
            // minimum size first.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            findViewById<TextView>(R.id.mOpen).setCompoundDrawables(drawable,null,null,null)
        }
        findViewById<TextView>(R.id.mPic).onClick {
            dialog = ImageDialog(this@CreateQAActivity, R.style.editDialog)
            if (!dialog.isShowing) {
                dialog.show()
            }
        }

        findViewById<RichTextEditor>(R.id.et_note_content).setOnTouchListener(object :View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                // Returning false in every case lets the editor still handle the touch itself.
                if (event?.action == MotionEvent.ACTION_SCROLL) { return false }

                if (event?.action == MotionEvent.ACTION_DOWN) {
                    // On each press the soft keyboard is toggled and the editor takes focus.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
                    findViewById<RichTextEditor>(R.id.et_note_content).requestFocus()
                }

                return false
            }

        })

    }

    /**
     * 校验输入，有图片时先上传图片，否则直接发布提问
     */
    private fun savePic() {
        // buildEditData yields one block per text field or image, and each block's index becomes
        // the key used to match upload results.
        editList = findViewById<RichTextEditor>(R.id.et_note_content).buildEditData()

        if (findViewById<EditText>(R.id.mTitle).text.toString().length == 0) {
            toast("请输入标题")
            findViewById<TextView>(R.id.right_txt).isClickable = true
            return
        }
        if (editList.isEmpty()) {
            toast("请输入内容")
            findViewById<TextView>(R.id.right_txt).isClickable = true
            return
        }
        // Clearing drops paths recorded by addImage, so only images still present in the editor
        // are uploaded.
        urlMap.clear()
        editList.forEachIndexed { i, data -> if (data.imagePath != null) urlMap.put(i, data.imagePath) }

        if (urlMap.size == 0) {
            findViewById<TextView>(R.id.right_txt).isClickable = true

            // Text-only path: each text block becomes {"type":"text","value":...} followed by a
            // comma.
            var content = "["

            for (i in 0..editList.size - 1) {
                if (editList[i].inputStr != null) {
                    if (editList[i].inputStr == "\n") {
                        continue
                    }

                    val updateString = editList[i].inputStr
                    val list = updateString.split("\n")
                    var string = ""
                    // Each line gets a literal \n prefix, and backslashes are doubled before
                    // quotes are escaped so the added escapes are not doubled again; for example,
                    // the lines a"b and c become \na\"b\nc.
                    for (item in list) { string += ("\\n" + item.replace("\n","").replace("\\", "\\\\").replace("\"", "\\\"")) }

                    content += ("{\"type\":\"text\",\"value\":\"" + string + "\"},")
                }
            }

            // Drops the trailing comma and closes the array.
            content = content.substring(0, content.length - 1) + "]"

            presenter.createQA(this, findViewById<EditText>(R.id.mTitle).text.toString(), content)
        } else {

            // Each upload is tagged with its block index so its result can be written back into
            // the right block.
            showLoading()
            picCount = 0
            for ((key, value) in urlMap) {
                val file = File(value)
                presenter.upLoadFile(this, file, key)
            }
        }
    }

    /**
     * Takes one upload result with the block index it was uploaded under, re-enables the publish
     * button and stores the returned URL in place of the local path.
     */
    fun saveData(t: UploadPicBean,key:Int) {
        findViewById<TextView>(R.id.right_txt).isClickable = true
        editList[key].imagePath = t.url
        // The payload is built only when the last expected result arrives; within one block, text
        // is emitted before its image.
        picCount++
        if (picCount == urlMap.size) {
            var content = "["
            for (i in 0..editList.size - 1) {

                if (editList[i].inputStr != null) {
                    if (editList[i].inputStr == "\n") {
                        continue
                    }

                    val updateString = editList[i].inputStr
                    val list = updateString.split("\n")
                    var string = ""
                    for (item in list) { string += ("\\n" + item.replace("\n","").replace("\\", "\\\\").replace("\"", "\\\"")) }

                    content += ("{\"type\":\"text\",\"value\":\"" + string + "\"},")
                }

                if (editList[i].imagePath != null) {
                    content += ("{\"type\":\"image\",\"value\":\"" + editList[i].imagePath + "\"},")
                }
            }

            content = content.substring(0, content.length - 1) + "]"

            presenter.createQA(this, findViewById<EditText>(R.id.mTitle).text.toString(), content)
        }
    }

    /**
     * Records the image under the editor's current last index and inserts an image view there. It
     * then adds an empty text field of size 15 to the first child layout and focuses it, so typing
     * continues below the image.
     */
    fun addImage(imagePath: String) {
        urlMap.put(findViewById<RichTextEditor>(R.id.et_note_content).lastIndex, imagePath)
        findViewById<RichTextEditor>(R.id.et_note_content).addImageViewAtIndex(findViewById<RichTextEditor>(R.id.et_note_content).lastIndex, imagePath)
        val mLinearLayout = findViewById<RichTextEditor>(R.id.et_note_content).getChildAt(0) as LinearLayout

        val richtextLayout = findViewById<RichTextEditor>(R.id.et_note_content).createEditText("", 15)
        mLinearLayout.addView(
                richtextLayout,
                findViewById<RichTextEditor>(R.id.et_note_content).lastIndex
        )
        richtextLayout.requestFocus()
    }

    private fun initImageLoader() {
        // Sets the loader on the shared XRichText instance so the editor shows images through
        // Glide.
        XRichText.getInstance().setImageLoader(object : IImageLoader {
            override fun loadImage(imagePath: String, imageView: ImageView, layoutWidth: Int) {
                GlideUtils.loadNormalImage(this@CreateQAActivity, imagePath, imageView)
            }
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Converts the raw result into a permission type and passes it, with the dialog's pending
        // invoke parameter, back to the dialog.
        val type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionManager.handlePermissionsResult(this, type, dialog.invokeParam, dialog)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards photo results to the dialog; this is skipped if the picture button was never
        // tapped.
        if (::dialog.isInitialized) dialog.onResult(requestCode, resultCode, data)
    }

}
