/*
 * Lets the user write a comment with up to three attached images and posts it through the
 * presenter. Three fixed slots in mData back a three-column grid. Tapping an empty slot opens the
 * image dialog, and addImage fills free slots with local paths. On posting, savePic either sends
 * the text straight away or starts one upload per filled slot. saveData then counts the finished
 * uploads, joins their URLs with commas once all have arrived, and posts. The value of uid
 * ("cigar", "answer" or anything else) picks which presenter call is used.
 */
package miderex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View

import miderex.app.R
import miderex.app.common.BaseActivity
import miderex.app.data.bean.PicBean
import miderex.app.data.bean.UploadPicBean
import miderex.app.decoration.VSpacesItemDecoration
import miderex.app.ext.toast
import miderex.app.mvp.impls.PushCommentPresenter
import miderex.app.ui.adapter.CreatePicAdapter
import miderex.app.utils.ImageDialog

import com.chad.library.adapter.base.BaseQuickAdapter

import java.io.File

import kotlinx.android.synthetic.main.activity_new_create_pic.*
import kotlinx.android.synthetic.main.item_create_pic.*

import org.devio.takephoto.permission.PermissionManager
import org.jetbrains.anko.sdk25.coroutines.onClick

class PushCommentActivity : BaseActivity<PushCommentPresenter>(), BaseQuickAdapter.OnItemChildClickListener {

    private lateinit var createPicAdapter: CreatePicAdapter
    /**
     * Three slots with positions 1 to 3, each holding a local image path in pic_str; an empty
     * string marks the slot as free.
     */
    private val mData: ArrayList<PicBean> = arrayListOf()
    /**
     * Uploaded URLs, in the order the uploads finish.
     */
    private  val mPic:ArrayList<String> = arrayListOf()
    private lateinit var dialog: ImageDialog
    /**
     * Number of uploads started by savePic; saveData posts once picCount reaches this value.
     */
    private var uploadCount: Int=0
    var id: String= ""
    var uid: String= ""
    /**
     * id, uid and parentid are read from the intent in initView and passed to every presenter
     * call.
     */
    var parentid:String=""
    private var picCount: Int=0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_create_pic)
        initView()
    }
    fun initView(){
        // The dialog must exist before the grid becomes clickable, because the click and result
        // callbacks all use it.
        dialog = ImageDialog(this, R.style.editDialog, null, -1)
        id=intent.getStringExtra("id")
        uid=intent.getStringExtra("uid")
        parentid=intent.getStringExtra("parentid")
        center_txt.text=""
        left_img.setImageResource(R.drawable.xj_nav_back_black)
        left_img.onClick { finish() }
        push.onClick {
            savePic()
        }
        // 隐藏掉不需要的view
        mPicView.visibility = View.INVISIBLE
        mEmoji.visibility = View.INVISIBLE
        push.visibility = View.VISIBLE
        MaxSize.text = "最多3张图片"
        mTitle.hint = "请输入评论(限140字)"
        mTitle.maxLines = 140
        // These three placeholders are the only slots, so they set the three-image limit shown in
        // MaxSize.
        mData.add(PicBean(1, ""))
        mData.add(PicBean(2, ""))
        mData.add(PicBean(3, ""))

        createPicAdapter = CreatePicAdapter(this, R.layout.item_create_pic, mData)
        addPicView.addItemDecoration(VSpacesItemDecoration())
        addPicView.layoutManager = GridLayoutManager(this, 3)
        addPicView.isFocusable = false
        addPicView.setHasFixedSize(true)
        addPicView.adapter = createPicAdapter
        createPicAdapter.onItemChildClickListener = this

    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when(view?.id){
            addPic.id->{
                // 添加图片
                if (mData[position].pic_str == "" && !dialog.isShowing) {
                    dialog.show()
                }
            }
            picCover.id->{
                // 删除图片
                mData[position].pic_str = ""
                createPicAdapter.notifyDataSetChanged()
            }
        }
    }
    fun addImage(imagePath: ArrayList<String>) {
        // Paths go into free slots in order. For example, if slots 1 and 3 are free and two paths
        // arrive, they go into slots 1 and 3; any paths beyond the free slots are dropped.
        val empty = mData.filter { it.pic_str == "" }
        for (i in 0 until minOf(imagePath.size, empty.size)) {
            empty[i].pic_str = imagePath[i]
        }
        createPicAdapter.setData(mData)
        createPicAdapter.notifyDataSetChanged()
    }
    private fun savePic() {
        if (mTitle.text.toString().length == 0) {
            toast("请输入内容")
            return
        }
        showLoading()
        // The counters are reset on every attempt so counts from an earlier attempt cannot make
        // saveData post early.
        mPic.clear()
        uploadCount = 0
        picCount = 0

        // With no images, the comment is posted directly with an empty picture string.
        if (mData.all { it.pic_str == "" }){
        if (uid=="cigar") {
            presenter.cigarPush(this,id,mTitle.text.toString(),parentid,"")
        } else if (uid=="answer"){
            presenter.scorePush(this,id,mTitle.text.toString(),parentid,"")
        } else {
            presenter.pushComment(this,id,uid,parentid,mTitle.text.toString(),"")
        }
        }else{
            for ( i in 0 until mData.size){
                if (mData[i].pic_str != ""){
                    // Each filled slot starts one upload, and its slot position is passed along
                    // with it.
                    uploadCount++
                    presenter.upLoadFile(this, File(mData[i].pic_str),mData[i].position)
                }else{
                    continue
                }
            }
        }}

     /**
      * Runs once per finished upload. For example, with two uploads, the first call leaves
      * picCount at 1 of 2; the second builds "a,b," and trims the trailing comma to "a,b" before
      * posting.
      */
     fun saveData(t: UploadPicBean,key:Int) {
        picCount++
        mPic.add(t.url)
        if (picCount==uploadCount) {
            //发布评论
            //用“,”拼接图片地址
            var pic_str=""
            for (i in 0 until mPic.size){
                pic_str=pic_str+mPic[i]+","
            }
            if (pic_str.length>0){
                if (mPic[mPic.size-1]==""){
                    pic_str=pic_str.substring(0,pic_str.length-2)
                }else{
                    pic_str=pic_str.substring(0,pic_str.length-1)
                }

            }
            // This is the same three-way choice by uid as in savePic.
            if (uid=="cigar") {
                presenter.cigarPush(this,id,mTitle.text.toString(),parentid,pic_str)
            } else if (uid=="answer"){
                presenter.scorePush(this,id,mTitle.text.toString(),parentid,pic_str)
            } else {
                presenter.pushComment(this,id,uid,parentid,mTitle.text.toString(),pic_str)
            }
        }

    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results are passed to the dialog together with the request it stored.
        PermissionManager.handlePermissionsResult(this, type, dialog.invokeParam, dialog)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Camera and gallery results are passed to the dialog, which handles the chosen images.
        dialog.onResult(requestCode, resultCode, data)
    }
}
