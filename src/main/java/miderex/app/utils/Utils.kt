/*
 * Gathers stateless helpers in one singleton object: reading string fields from a Retrofit error
 * body or a JSON array, reading screen size and the package version, saving a drawn View to a
 * file, driving the soft keyboard, formatting and parsing times in the pattern yyyy-MM-dd
 * HH:mm:ss, Gson serialisation, simple input checks, clipboard copy and reading parts of the
 * current date. The methods share no state and can be called in any order, since each call builds
 * its own parser, formatter, Calendar or system-service handle. The keyboard helpers get the input
 * service from BaseApplication.instance rather than from a passed Context.
 */
package miderex.app.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import miderex.app.application.BaseApplication
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import retrofit2.Response

/**
 * Suppresses deprecation warnings for the whole object, which relies on older platform calls such
 * as defaultDisplay, versionCode and the media scanner broadcast.
 */
@Suppress("DEPRECATION")
object Utils {

    /**
     * 得到json中的字段
     */
    fun <T> getJsonKey(t: Response<T>, key: String): String {
        // Reads the error body rather than the success body; string() drains the stream, so it can
        // be read only once per response.
        val body = t.errorBody()?.string()
        val jsonParser = JsonParser()//由json字符串，生成一个JsonObject对象
        var res = jsonParser.parse(body)
        // toString on a JsonElement gives its JSON text, so for {"msg":"bad token"} and key msg
        // this yields the quoted text "bad token", which the next line unquotes.
        var msg = res.asJsonObject[key].toString()
        // Removes every double-quote character, not only the outer pair.
        msg = msg.replace("\"", "")
        return msg
    }

    /**
     * json转json数组转List
     */
    fun toPhotoArrayList(json: String): ArrayList<String> {
        var jsonParser = JsonParser()
        // The whole input must be a JSON array; ["a.jpg","b.jpg"] becomes the list a.jpg, b.jpg,
        // and an empty array gives an empty list.
        val jsonArray = jsonParser.parse(json).asJsonArray
        val photoList = ArrayList<String>()
        for (i in 0 until jsonArray.size()) {
            var photo = jsonArray[i].toString()
            photo = photo.replace("\"", "")
            photoList.add(photo)
        }

        return photoList
    }

    /**
     * 对话框获取焦点时添加背景将主界面颜色加深
     */
    fun setBackgroundAlpha(mContext: Context, bgAlpha: Float) {
        // The cast needs an Activity context; window alpha runs from 0f for transparent to 1f for
        // opaque.
        val lp = (mContext as Activity).window.attributes
        lp.alpha = bgAlpha
        // The edited attributes must be assigned back to the window for the change to take effect.
        mContext.window.attributes = lp
    }


    /**
     * 得到屏幕宽度像素
     */
    fun getScreenWidth(context: Context): Int {
        val wm = context
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager

        val metrics = DisplayMetrics()
        // getMetrics fills the passed DisplayMetrics in place, and the width is in pixels, not dp.
        wm.defaultDisplay.getMetrics(metrics)
        return metrics.widthPixels
    }
    /**
     * 得到屏幕高度像素
     */
    fun getScreenHeight(context: Context): Int {
        val wm = context
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager

        val metrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(metrics)
        return metrics.heightPixels
    }

    /**
     * 得到包的版本号
     */
    fun getAppVersionName(context: Context): String {
        var versionName: String
        try {
            val packageManager = context.packageManager
            val packInfo = packageManager.getPackageInfo(context.packageName, 0)
            versionName = packInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            // Unknown is returned only when the package manager throws NameNotFoundException.
            versionName = "Unknown"
        }

        return versionName
    }

    /**
     * 得到已安装的应用版本code
     * @param context
     * @return 当前应用的版本code
     */
    fun getAppVersionCode(context: Context): Int {
        val appVersionCode: Int
        try {
            val pm = context.packageManager
            val pi = pm.getPackageInfo(context.packageName, 0)
            appVersionCode = pi.versionCode
        } catch (e: Exception) {
            // Any exception during lookup returns 0, so 0 means the code could not be read.
            return 0
        }

        return appVersionCode
    }

    /**
     * View转bitmap
     */
    fun getBitmapByView(imageView: View, context: Context): String {
        // The file name is the current time in milliseconds, so each call targets a new file.
        val destFile = File(FileUtil.getSdPath() + FileUtil.SCREENSHOT_DIR, System.currentTimeMillis().toString() + ".jpg")
        // The bitmap takes the view's current laid-out size; an unmeasured view has width or
        // height 0, which createBitmap rejects.
        val bitmap = Bitmap.createBitmap(imageView.width, imageView.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        imageView.draw(canvas)
        //存入sd卡
        val dir = File(FileUtil.getSdPath() + FileUtil.SCREENSHOT_DIR)
        // The directory tree is created before the stream opens, because FileOutputStream does not
        // create missing parent directories.
        if (!dir.exists())
            dir.mkdirs()
        var fos: FileOutputStream? = null;
        try {
            fos = FileOutputStream(destFile);
        } catch (e: FileNotFoundException) {
            e.printStackTrace();
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
        }
        // fos is null only if opening failed; nothing is written then, but the path is still
        // returned.
        if (null != fos) {
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
                // The bitmap is recycled after writing and must not be drawn again.
                bitmap.recycle();

                Toast.makeText(context, "已保存到相册!", Toast.LENGTH_SHORT).show();

                //通知系统图库更新
                context.sendBroadcast(
                        Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destFile.absoluteFile)))

            } catch (e: IOException) {
                e.printStackTrace();
            }

        }
        // Returns the target path whether or not the write succeeded.
        return destFile.absolutePath
    }

    /**
     * 显示键盘
     */
    fun showKeyboard(view: View) {
        val inputManager = BaseApplication.instance.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Focus comes first because showSoftInput acts on the view that has input focus.
        view.requestFocus()
        inputManager.showSoftInput(view, 0)
    }
    /**
     * 隐藏键盘
     */
    fun hideKeyboard(view: View) {
        val inputMethodManager = (BaseApplication.instance.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        // Hiding needs only the window token, so any view attached to that window works.
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
    /**
     * 显示或隐藏键盘
     */
    fun toggleSoftInput(view: View) {
        val inputMethodManager = (BaseApplication.instance.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        inputMethodManager.toggleSoftInput(0, 0)
    }

    /**
     * 通过焦点弹出键盘
     */
    fun showSoftInputFromWindow(editText: EditText) {
        // Only makes the field focusable and focused; whether the keyboard opens depends on the
        // window's soft input settings.
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
    }

    /**
     * 日期转String
     */
    @SuppressLint("SimpleDateFormat")
    fun getCurrent(): String {
        // HH is 24-hour, so 2:05:09 in the afternoon prints as 14:05:09, in the default time zone.
        val sdr = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return sdr.format(Date(System.currentTimeMillis()))
    }

    /**
     * String转Date
     */
    @SuppressLint("SimpleDateFormat")
    fun stringToTime(date_str: String): Long {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // parse throws ParseException when the text does not match the pattern; the result is
        // milliseconds since the epoch.
        val date = sdf.parse(date_str)

        return date.time
    }
    /**
     * java bean转json
     */
    fun <T> beanToJson(bean: T): String {
        // Uses a new Gson with default settings, so null fields are left out of the output.
        return  Gson().toJson(bean)
    }
    /**
     * 判断密码非空
     */
    fun judgePwd(pwd: String): Boolean {
        // A string of only spaces still counts as non-empty.
        if (pwd.isNotEmpty())
            return true
        return false
    }
    /**
     * 判断手机号码长度是否为11位
     */
    fun judgePhone(phone: String): Boolean {
        // Only the trimmed length is checked, so any 11 characters pass, digits or not.
        if (phone.trim().toString().length == 11) {
            return true
        }
        return false
    }
    /**
     * 复制字符串到剪切板
     */
    fun copyText(context: Context, copyText: String){
        val mClipboard: ClipboardManager
        mClipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        mClipboard.setPrimaryClip(ClipData.newPlainText("Label",copyText))
        Toast.makeText(context,"已复制至剪切板", Toast.LENGTH_SHORT).show ()
    }

    /**
     * 获取系统时间 年
     */
    fun getYear(): Int{
        // Each getter takes a fresh Calendar, so calls made around midnight can read different
        // days.
        val calendar: Calendar = Calendar.getInstance()
        return calendar.get(Calendar.YEAR)
    }
    /**
     * 获取系统时间 月
     */
    fun getMonth(): Int{
        val calendar: Calendar = Calendar.getInstance()
        // Calendar.MONTH is zero-based, with January as 0, so adding 1 gives 1 to 12.
        return calendar.get(Calendar.MONTH) + 1
    }
    /**
     * 获取系统时间 日
     */
    fun getDay(): Int{
        val calendar: Calendar = Calendar.getInstance()
        return calendar.get(Calendar.DATE)
    }

    /**
     * 获取系统时间 星期
     */
    fun getWeek(): Int{
        val calendar: Calendar = Calendar.getInstance()
        // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7.
        return calendar.get(Calendar.DAY_OF_WEEK)
    }
    /**
     * 获取系统时间 时
     */
    fun getHour(): Int{
        val calendar: Calendar = Calendar.getInstance()
        // HOUR_OF_DAY runs from 0 to 23, unlike HOUR, which runs from 0 to 11.
        return calendar.get(Calendar.HOUR_OF_DAY)
    }
    /**
     * 获取系统时间 分
     */
    fun getMinute(): Int{
        val calendar: Calendar = Calendar.getInstance()
        return calendar.get(Calendar.MINUTE)
    }
}
