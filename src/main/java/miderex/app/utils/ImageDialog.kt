/*
 * Shows a picker dialog that offers cancel, gallery or camera through TakePhoto, then routes the
 * compressed result by type. The host activity must forward its activity results to onResult,
 * which passes them to TakePhoto and, on success, to takeSuccess. Type 2 crops, type -1 picks up
 * to nine images for the host, and other types pick one. A single image is either previewed and
 * uploaded, with the returned URL kept in imageArray, imageStr and imageMap, or its path goes to
 * the host activity.
 */
package miderex.app.utils

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.annotation.StyleRes
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import miderex.app.R
import miderex.app.common.BasePreference
import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.UploadPicBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.ext.toast
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.activity.CreateNewPicActivity
import miderex.app.ui.activity.CreatePostActivity
import miderex.app.ui.activity.CreateQAActivity
import miderex.app.ui.activity.PushCommentActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Date
import okhttp3.MediaType
import okhttp3.RequestBody
import org.devio.takephoto.app.TakePhoto
import org.devio.takephoto.app.TakePhotoImpl
import org.devio.takephoto.compress.CompressConfig
import org.devio.takephoto.model.CropOptions
import org.devio.takephoto.model.InvokeParam
import org.devio.takephoto.model.TContextWrap
import org.devio.takephoto.model.TResult
import org.devio.takephoto.permission.InvokeListener
import org.devio.takephoto.permission.PermissionManager
import org.devio.takephoto.permission.TakePhotoInvocationHandler

/**
 * image is the preview to fill, type chooses crop, multi or single picking, and imageMap with
 * position names the slot an uploaded URL is stored under.
 */
class ImageDialog(var context: Activity,
                  @StyleRes themeResId: Int,
                  var image: ImageView?=null,
                  var type:Int=1,
                  var imageMap:HashMap<Int,String>?=null,
                  var position:Int=0) : Dialog(context, themeResId), TakePhoto.TakeResultListener, InvokeListener {


    /**
     * Created lazily by getTakePhoto and then reused, so results reach the instance that started
     * the pick.
     */
    private var mTakePhoto: TakePhoto? = null
    private var tempFile: File? = null
    private var imageStr:String=""

    /**
     * Grows by one URL per successful upload and is not cleared by this class, so repeated picks
     * through one dialog accumulate.
     */
    private var imageArray=ArrayList<String>()
    fun getArrayList():ArrayList<String>{
        return imageArray
    }

    /**
     * Holds only the latest uploaded URL and stays empty until an upload succeeds.
     */
    fun getImageString():String{
        return imageStr
    }

    //等待授权的权限请求参数
    lateinit var invokeParam: InvokeParam
        /**
         * Set only when invoke gets a WAIT result; because it is lateinit, reading it earlier
         * throws.
         */
        private set

    private var mCover: ImageView? = null

    /**
     * Binds the preview and the cover; the cover becomes visible after a single image is picked
     * with a preview present.
     */
    fun setImageView(view: ImageView, mCover: ImageView){
        image = view
        this.mCover = mCover
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_img_select)

        //点击屏幕外是否消失
        this.setCanceledOnTouchOutside(false)
        //宽高
        this.window!!.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)

        var cropOptionsBuilder= CropOptions.Builder().setWithOwnCrop(false)

        if(type==2){
            var cropOptions = cropOptionsBuilder.create()
            cropOptions.setAspectX(1)
            cropOptions = cropOptionsBuilder.create()
            cropOptions.setAspectY(1)
            cropOptions = cropOptionsBuilder.create()
            cropOptions.setOutputX(250)
            cropOptions = cropOptionsBuilder.create()
            cropOptions.setOutputY(250)
        }

        //是否启用压缩
        getTakePhoto().onEnableCompress(CompressConfig.ofDefaultConfig(),true)

        // The capture and crop target is chosen once per onCreate, so every pick from one dialog
        // instance writes to the same timestamped file.
        val file = File(Environment.getExternalStorageDirectory(), "/temp/xuejia" + Date().time + ".jpg")

        if (!file.parentFile.exists())
            file.parentFile.mkdirs()
        val imageUri = Uri.fromFile(file)

        //取消
        findViewById<TextView>(R.id.mCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@ImageDialog.dismiss()
            }
        })
        //从相册中选择
        findViewById<TextView>(R.id.mGallery).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if(type==2){//头像裁剪，不支持多选图片
                    getTakePhoto().onPickFromGalleryWithCrop(imageUri, cropOptionsBuilder.create())
                }else if(type==-1){
                    // Type -1 allows up to nine images, and every other type without crop allows
                    // one through the same multi picker.
                    getTakePhoto().onPickMultiple(9)
                }else{
                    getTakePhoto().onPickMultiple(1)
                }
                // The dialog closes right after starting TakePhoto; the result arrives later
                // through the host's onResult, so the dialog object must stay referenced.
                this@ImageDialog.dismiss()
            }
        })
        //拍照
        findViewById<TextView>(R.id.mCamera).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if(type==2){
                    // Only type 2 crops; every other type captures a single uncropped photo.
                    getTakePhoto().onPickFromCaptureWithCrop(imageUri, cropOptionsBuilder.create())
                }else{
                    getTakePhoto().onPickFromCapture(imageUri)
                }
                this@ImageDialog.dismiss()
            }
        })
    }

    override fun takeCancel() {
    }

    override fun takeSuccess(result: TResult?) {
        //返回图片
        if (result == null)
            // A null result is ignored.
            return

        when(type){
            -1->{//选择多图
                // tempFile ends up as the last image's file. The path list reaches only
                // CreateNewPicActivity or PushCommentActivity hosts and is dropped for any other
                // host.
                var tImages=result.images
                var mutableList = ArrayList<String>()
                for(item:Int in 0 until tImages.size){
                    tempFile = File(tImages[item].compressPath)
                    mutableList.add(tImages[item].compressPath)
                }
                if(context is CreateNewPicActivity){
                    var createNewPicActivity=context as CreateNewPicActivity
                    createNewPicActivity.addImage(mutableList)
                }else if(context is PushCommentActivity){
                    var pushCommentActivity=context as PushCommentActivity
                    pushCommentActivity.addImage(mutableList)
                }
            }
            else->{//选择单图
                var tImage=result.image

                tempFile = File(tImage.compressPath)

                // Upload and preview start together. If the upload fails, the preview still shows
                // the local file, but no URL is stored for it.
                if(image!=null){//如果图片选择框会显示照片，就先显示照片
                    //有可能上传失败，所以先加载本地图片，上传成功在赋值
                    upLoadFile(tempFile!!)
                    GlideUtils.loadLocalImage(context, tempFile!!, image!!)
                    if(this.mCover!=null){
                        this.mCover!!.visibility = View.VISIBLE
                    }
                }else{
                    // Without a preview, the unuploaded path goes only to CreatePostActivity or
                    // CreateQAActivity hosts; any other host gets nothing.
                    var imgPath=tImage.compressPath
                    if(context is CreatePostActivity){
                        var creActivity=context as CreatePostActivity
                        creActivity.addImage(imgPath)

                    }else if(context is CreateQAActivity){
                        var creActivity=context as CreateQAActivity
                        creActivity.addImage(imgPath)
                    }
                }
            }
        }

    }

    override fun takeFail(result: TResult?, msg: String?) {
        // The failure message from TakePhoto is ignored, and every failure shows the same toast.
        context.toast("照片选择失败")
    }

    //获取TakePhoto实例
    private fun getTakePhoto(): TakePhoto {
        if (mTakePhoto == null)
            // Binding TakePhotoImpl through the invocation handler, with this dialog as listener,
            // routes TakePhoto calls through invoke for permission checks first.
            mTakePhoto = TakePhotoInvocationHandler.of(this).bind(TakePhotoImpl(context, this)) as TakePhoto
        return mTakePhoto as TakePhoto
    }

    /**
     * Call this from the host activity's onActivityResult. Any exception while TakePhoto processes
     * the result becomes a toast instead of a crash.
     */
    fun onResult(requestCode: Int, resultCode: Int, data: Intent?){
        try {
            getTakePhoto().onActivityResult(requestCode, resultCode, data)
        } catch (e: Exception) {
            e.printStackTrace()
            context.toast("当前照片不可用")
        }
    }

    override fun invoke(invokeParam: InvokeParam?): PermissionManager.TPermissionType {
        val type = PermissionManager.checkPermission(TContextWrap.of(context), invokeParam!!.method)
        // Only WAIT stores the parameters; other results are returned without keeping them. A null
        // invokeParam throws before the check.
        if(PermissionManager.TPermissionType.WAIT == type){
            this.invokeParam = invokeParam
        }
        return type
    }

    fun upLoadFile(upfile:File){
        val map = HashMap<String, RequestBody>()
        // The quotes in the key are placed so that a quoted part name also carries the file name.
        // For a.jpg, wrapping the key in name="…" gives name="upfile"; filename="a.jpg".
        val key = "upfile\"; filename=\"${upfile.name}"
        val requestFile = RequestBody.create(MediaType.parse("image/jpg"), upfile)
        map.put(key,requestFile)
        // The uid from preferences is sent as a plain-text part beside the image.
        val uid = RequestBody.create(MediaType.parse("text/plain"), BasePreference.uid)
        map.put("uid",uid)
        val mApiInterface = RetrofitFactory().create(ApiInterface::class.java)!!



        // The request runs on the io scheduler and the callbacks run on the main thread, so onNext
        // updates the dialog's fields there.
        mApiInterface.uploadImg(map)
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<out Any>>(){
                    override fun onNext(t: BaseResp<out Any>) {
                        super.onNext(t)

                        // The same URL goes to the list, the latest string and, when imageMap is
                        // set, the slot at position, replacing any earlier URL in that slot.
                        imageArray.add((t.data as UploadPicBean).url)
                        imageStr=(t.data as UploadPicBean).url
                        if(imageMap!=null){
                            imageMap!!.put(position,(t.data as UploadPicBean).url)
                        }
                    }

                    // Errors are left to BaseSubscriber and nothing is stored, so the preview
                    // keeps the local image with no URL behind it.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }

                    override fun onComplete() {
                        super.onComplete()

                    }
                })
    }


}
