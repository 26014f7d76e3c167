/*
 * Shows an app-update dialog and, once storage permission is held, downloads the new APK, checks
 * that it matches the installed app and opens the package installer. createDialog builds the
 * dialog and either waits for the user's choice or starts the download at once.
 * getGalleryPermission and getFile allow the download only when storage permission is held, and
 * dismiss the dialog when it is not. downLoad fetches the body on background threads and hands it
 * to loaderOttApk, which writes the file and updates the progress bar. Because this is a singleton
 * object, the dialog, the mSure view and the download flags are shared by every call, so
 * createDialog must run before anything else touches loadingDialog.
 */
package miderex.app.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import miderex.app.R
import miderex.app.data.api.DownLoadInterface
import miderex.app.data.bean.VersionBean
import miderex.app.ext.convertResponseBody
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber

import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

import okhttp3.ResponseBody

import org.jetbrains.anko.runOnUiThread
import org.jetbrains.anko.setTextColorResource

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

import retrofit2.Response

/**
 * The object keeps view and dialog references in static fields, which is the warning suppressed
 * here.
 */
@SuppressLint("StaticFieldLeak")
object UpdateDialogUtils {
    /**
     * Replaced on every createDialog call; the permission and download paths dismiss whatever
     * dialog was built last.
     */
    lateinit var loadingDialog: Dialog
    /**
     * Assigned only inside getFile, and read by the update button's click handler on its second
     * and later clicks.
     */
    private lateinit var perms: Array<String>
    private const val RC_DOWNLOAD_PERM = 123
    /**
     * Set after the first tap on the update button and cleared by the dismiss listener, so each
     * new dialog starts fresh.
     */
    private var hasDownLoadClicked = false
    /**
     * Written only on the UI thread around the file copy; while it is true, the later button does
     * not dismiss the dialog.
     */
    internal var isDownloading = false
    /**
     * Holds the mSure view, which acts as the later button; it is disabled and greyed while a
     * download is pending.
     */
    internal lateinit var cancle: TextView
    /**
     * 创建版本更新弹窗
     */
    fun createDialog(context: Activity, versionData: VersionBean): Dialog {
        //填充对话框的布局
        val inflater = LayoutInflater.from(context);
        // Inflated with no parent; only its dialogView child is later set as the dialog's content.
        val  v = inflater.inflate(R.layout.dialog_version_update, null);
        //初始化控件
        cancle = v.findViewById(R.id.mSure) as TextView
        //创建dialog
        loadingDialog = Dialog(context, R.style.loading_dialog)
        (v.findViewById(R.id.mTip) as TextView).setText("版本更新")
        (v.findViewById(R.id.versionInfo) as TextView).movementMethod =
                ScrollingMovementMethod.getInstance()       //滚动播放
        (v.findViewById(R.id.versionInfo) as TextView).setText("最新版本："+versionData.version)
        // The optional prompt is hidden only when type is "3" and force_ver is below the installed
        // code. For example, force_ver "5" with installed code 7 hides it and forces the download;
        // force_ver "9" keeps it optional. A non-numeric force_ver makes toInt throw.
        if(versionData.type == "3" && versionData.force_ver.toInt() < Utils.getAppVersionCode(context)){
             v.findViewById<RelativeLayout>(R.id.pop_letter_send).visibility = View.INVISIBLE
        }else{
             v.findViewById<RelativeLayout>(R.id.pop_letter_send).visibility = View.VISIBLE
        }
        // The visibility set just above decides the mode: optional update with two buttons, or an
        // immediate forced download.
        if( v.findViewById<RelativeLayout>(R.id.pop_letter_send).visibility == View.VISIBLE){
            cancle.text = "稍后再说"
            cancle.setClickable(true);
            cancle.setTextColorResource(R.color.text_title);
            // The later button closes the dialog only while no file is being written, so a running
            // copy keeps its progress bar on screen.
            cancle.setOnClickListener {
                if(!isDownloading){
                    loadingDialog.dismiss()
                }

            }
            // The bar stays hidden until loaderOttApk starts writing.
            v.findViewById<ProgressBar>(R.id.mProgressBar).visibility = View.INVISIBLE
            (v.findViewById(R.id.mCancel) as TextView).text =  "现在更新"
            (v.findViewById(R.id.mCancel) as TextView).setOnClickListener {
                // On the first tap, the later button is disabled and the permission check begins.
                // On later taps, a toast is shown if permission is already held; otherwise
                // permission is requested again.
                if(!hasDownLoadClicked){
                    cancle.setClickable(false);
                    cancle.setTextColorResource(R.color.text_little);
                    getGalleryPermission(versionData.download_url, context, v.findViewById<ProgressBar>(R.id.mProgressBar))
                    hasDownLoadClicked = true

                }
                else if(EasyPermissions.hasPermissions(context, *perms)){
                    // Reached when the button is tapped again after permission is held, so no
                    // second download is started.
                    var toast =Toast.makeText(context,"应用正在下载",Toast.LENGTH_SHORT);
                    toast.show();
                }
                else{
                    // Permission was still missing after an earlier tap, so the same request path
                    // runs again.
                    cancle.setClickable(false);
                    cancle.setTextColorResource(R.color.text_little);

                    getGalleryPermission(versionData.download_url, context, v.findViewById<ProgressBar>(R.id.mProgressBar))
                }

            }
            }
        else{
            // In forced mode the user cannot leave, and the download starts as soon as the dialog
            // is built.
            cancle.setClickable(false);
            cancle.setTextColorResource(R.color.text_little);
            getGalleryPermission(versionData.download_url, context, v.findViewById<ProgressBar>(R.id.mProgressBar))
        }



        // 设置布局
        loadingDialog.setCancelable(false)
        // Together with setCancelable(false), neither the back key nor an outside touch can close
        // the dialog; only the code paths here dismiss it.
        loadingDialog.setCanceledOnTouchOutside(false)
        loadingDialog.setContentView(
                v.findViewById<View>(R.id.dialogView) as LinearLayout, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        )
        // Clears the click flag so the next dialog's first tap starts a new permission check.
        loadingDialog.setOnDismissListener {
            hasDownLoadClicked = false
        }
        // Showing a dialog on a finishing activity would fail, so the dialog is still returned but
        // left hidden; so is a forced update that is waiting for storage permission, whose grant
        // builds the dialog again.
        if(!context.isFinishing && (v.findViewById<RelativeLayout>(R.id.pop_letter_send).visibility == View.VISIBLE
                        || EasyPermissions.hasPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))){
            loadingDialog.show()
        }
        return loadingDialog
    }

    /**
     * 获取存储权限
     */
    fun getGalleryPermission(
            url: String,
            context: Activity,
            mProgressBar: ProgressBar
    ) {
        // Runtime permissions exist only from Android 6.0 (API 23); on older systems, permission
        // granted at install time is assumed and the download goes ahead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查权限
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // The request runs asynchronously. Its result arrives in the activity under
                // RC_DOWNLOAD_PERM, and the dialog is closed right after the request is made.
                ActivityCompat.requestPermissions(
                    context,
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    RC_DOWNLOAD_PERM
                )

                loadingDialog.dismiss()
            } else {
                getFile(url, context,mProgressBar)
            }
        } else {
            getFile(url, context,mProgressBar)
        }
    }

    /**
     * Tagged with the same request code used by getGalleryPermission for the EasyPermissions
     * callback.
     */
    @AfterPermissionGranted(RC_DOWNLOAD_PERM)
    fun getFile(
            url: String,
            context: Activity,
            mProgressBar: ProgressBar
    ) {
        // perms must be set here before the click handler reads it.
        perms = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        var permsArrayList  =  ArrayList<String>(perms.asList())
        // Downloads only when both storage permissions are held; otherwise it works out which are
        // still missing and closes the dialog.
        if (EasyPermissions.hasPermissions(context, *perms)) {
            downLoad(url, context,mProgressBar)
        } else {
                // Removes each permission that is already granted, leaving only the ones still
                // missing in the list.
                val iterator = permsArrayList.iterator()
                while(iterator.hasNext()){
                    if(EasyPermissions.hasPermissions(context, iterator.next())){
                        iterator.remove()
                    }
                }
            permsArrayList.toTypedArray()

            loadingDialog.dismiss()
        }
    }

    /**
     * 这是文件流转换 方法
     */
    fun loaderOttApk(
            context: Context,
            mProgressBar: ProgressBar,
            t: Response<ResponseBody>
    ) {

        // Any earlier copy is deleted first, so the new download never appends to old bytes.
        val file =  File(LocalCacheUtil.cacheFilePath, "xuejia.apk")
        if (file.exists()) {
            file.delete()
        }
        // Runs on a background thread, so view and flag changes are posted to the UI thread.
        context.runOnUiThread {
            mProgressBar.visibility = View.VISIBLE
            isDownloading = true
        }

        var inputStream: InputStream? = null
        val buf = ByteArray(2048)
        var len: Int
        var fos: FileOutputStream? = null
        val filePath = file.absolutePath
        try {
            // Reads the body as a stream in 2 KB chunks instead of loading it all into memory.
            inputStream = t.body()!!.byteStream()
            //获取下载文件总长度
            val total = t.body()!!.contentLength()
            val file = File(filePath)
            fos = FileOutputStream(file)
            var sum: Long = 0
            len = inputStream!!.read(buf)
            while (len != -1) {
                fos.write(buf, 0, len)
                sum += len.toLong()
                // Percentage of bytes received so far; for example, 1024 of 4096 bytes gives 0.25
                // × 100 = 25.
                val progress = (sum * 1.0f / total * 100).toInt()
                //下载中更新进度条
                mProgressBar.setProgress(progress)
                len = inputStream.read(buf)
            }
            // The data is flushed before the archive is parsed, so the signature check sees the
            // complete file.
            fos.flush()
            //下载完成
            if (isSignedLikeInstalledApp(context, filePath)) {
                context.startActivity(getApkFileIntent(filePath, context))
            } else {
                // An archive that fails the check is deleted, so it is never offered to the
                // installer; the later button is enabled again and the dialog closed.
                file.delete()
                context.runOnUiThread {
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show()
                }
                context.runOnUiThread(UpdateDialogDownloadFailed(mProgressBar))
            }
            // Hides the bar and clears isDownloading only after the copy and the check finish
            // without throwing.
            context.runOnUiThread {
                mProgressBar.visibility = View.INVISIBLE
                isDownloading = false
            }
        } catch (e: Exception) {
            // A failure while reading or writing is logged and reported like a refused archive:
            // the later button is enabled again and the dialog closed. The streams are still
            // closed in finally.
            e.printStackTrace()
            context.runOnUiThread {
                Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show()
            }
            context.runOnUiThread(UpdateDialogDownloadFailed(mProgressBar))
        } finally {
            // Each stream is closed in its own try, so a failure closing one does not stop the
            // other from closing.
            try {
                inputStream?.close()
            } catch (e: IOException) {
            }
            try {
                fos?.close()
            } catch (e: IOException) {
            }
        }
    }


    /**
     * Uses the older GET_SIGNATURES flag and the signatures field, which are deprecated on newer
     * APIs.
     */
    @Suppress("DEPRECATION")
    private fun isSignedLikeInstalledApp(context: Context, apkPath: String): Boolean {
        val pm = context.packageManager
        // An archive that PackageManager cannot parse is treated as a mismatch.
        val archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES) ?: return false
        // The download must have the same package name as the running app.
        if (archive.packageName != context.packageName) return false
        val installed = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
        val archiveSigs = archive.signatures ?: return false
        val installedSigs = installed.signatures ?: return false
        if (archiveSigs.isEmpty()) return false
        // Compares the signatures as sets of strings; for example, one matching certificate on
        // each side gives true, and any extra or different certificate gives false.
        return archiveSigs.map { it.toCharsString() }.toSet() ==
                installedSigs.map { it.toCharsString() }.toSet()
    }

    // 安装软件
    private fun getApkFileIntent(param: String, mContext: Context): Intent {
        if (Build.VERSION.SDK_INT >= 24) { // 判读版本是否在7.0以上
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) // 给目标应用一个临时授权
            // This authority must match a provider declared in the app's manifest, or
            // getUriForFile throws.
            val fileUri =
                FileProvider.getUriForFile(mContext, "com.miderex.FileProvider", File(param))
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive")
            return intent
        } else {
            // On older systems the installer can read a plain file URI directly.
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setDataAndType(
                Uri.fromFile(File(param)),
                "application/vnd.android.package-archive"
            )
            return intent
        }
    }

    /**
     * 下载apk
     */
    private fun downLoad(
            url: String,
            context: Activity,
            mProgressBar: ProgressBar
    ) {
        // The service interface is built from RetrofitFactory for each download.
        val api = RetrofitFactory().create(DownLoadInterface::class.java)!!
        // The request runs on an IO thread and the result is delivered on a new thread, so the
        // blocking file copy in loaderOttApk stays off the main thread.
        api.downLoad(url).convertResponseBody().subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .subscribe(object : BaseSubscriber<Response<ResponseBody>>(){

                    // The whole response is copied to disk here, on the observer's thread.
                    override fun onNext(t: Response<ResponseBody>) {
                        super.onNext(t)
                        loaderOttApk(context, mProgressBar, t)
                    }

                    // On a network error, a failure toast is shown on the UI thread and the dialog
                    // is closed.
                    override fun onError(e: Throwable) {
                        context.runOnUiThread {
                            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show()
                        }
                        loadingDialog.dismiss()
                    }

                    override fun onComplete() {
                        super.onComplete()

                    }
                })
    }
}
