/*
 * Wraps Glide loading through the generated GlideApp entry point, with one method per display
 * style. Each method builds a RequestOptions with placeholder and error drawables, then chains
 * load, apply, an optional scale transform and a target. loadNormalImage and loadFitXYImage first
 * pass the URL through ossResizedUrl, which may append a server-side resize query. The other
 * methods load the URL unchanged.
 */
package miderex.app.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import miderex.app.R
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import java.io.File

object GlideUtils {

    /**
     * A null options falls back to the home_nav_logo placeholder and error drawable. A non-null
     * options is applied as given, so any placeholder it lacks stays unset. centerCrop follows in
     * both branches.
     */
    fun loadByOptions(context: Context,url:String,imageView: ImageView,options: RequestOptions?){
        if(options==null){
            var requestOptions = RequestOptions()
                    .placeholder(R.drawable.home_nav_logo)
                    .error(R.drawable.home_nav_logo)
            GlideApp.with(context)
                    .load(url)
                    .apply(requestOptions)
                    .centerCrop()
                    .into(imageView)
        }else{
            GlideApp.with(context)
                    .load(url)
                    .apply(options)
                    .centerCrop()
                    .into(imageView)
        }

    }

    fun loadNormalImage(context: Context,url:String,imageView: ImageView){
        // The possibly rewritten URL is both logged and loaded, so a matching bucket image is
        // fetched at the resized width.
        var urlStr=ossResizedUrl(url)
        LoggerUtils.logD("loadNormalImage",urlStr)
        //正常加载图像
        var requestOptions = RequestOptions()
                .placeholder(0)
                .error(R.drawable.xj_portrait_default)
        // placeholder(0) shows no drawable while loading; only a failed load shows the portrait
        // default.
        GlideApp.with(context)
                .load(urlStr)
                .apply(requestOptions)
                .centerCrop()
                .into(imageView)
    }

    /**
     * Works like loadNormalImage but without centerCrop, so scaling is left to the ImageView's own
     * scaleType. The log tag still reads loadNormalImage.
     */
    fun loadFitXYImage(context: Context,url:String,imageView: ImageView){
        var urlStr=ossResizedUrl(url)
        LoggerUtils.logD("loadNormalImage",urlStr)
        //正常加载图像
        var requestOptions = RequestOptions()
                .placeholder(0)
                .error(R.drawable.xj_portrait_default)
        GlideApp.with(context)
                .load(urlStr)
                .apply(requestOptions)
                .into(imageView)
    }

    /**
     * Uri.fromFile turns the file into a file Uri for Glide, and no transform is applied.
     */
    fun loadLocalImage(context: Context,file:File,imageView: ImageView){
        //加载本地图片
        var requestOptions = RequestOptions()
                .placeholder(R.drawable.home_nav_logo)
                .error(R.drawable.home_nav_logo)
        GlideApp.with(context)
                .load(Uri.fromFile(file))
                .apply(requestOptions)
                .into(imageView)
    }

    /**
     * override makes Glide decode at width by height before centerCrop fills the view. For
     * example, 200 by 200 keeps a list thumbnail small in memory whatever the source size.
     */
    fun loadThumbnailImage(context: Context,url:String,imageView: ImageView,width:Int,height:Int){
        //加载缩略图
        var requestOptions = RequestOptions()
                .placeholder(R.drawable.home_nav_logo)
                .error(R.drawable.home_nav_logo)
                .override(width,height)
        GlideApp.with(context)
                .load(url)
                .apply(requestOptions)
                .centerCrop()
                .into(imageView)
    }
    /**
     * Target.SIZE_ORIGINAL decodes at the source's full pixel size instead of the view's, which
     * costs more memory for large images.
     */
    fun loadOriginalImage(context: Context,url:String,imageView: ImageView){
        //加载原尺寸的图片
        var requestOptions = RequestOptions()
                .placeholder(R.drawable.home_nav_logo)
                .error(R.drawable.home_nav_logo)
                .override(Target.SIZE_ORIGINAL)
        GlideApp.with(context)
                .load(url)
                .apply(requestOptions)
                .centerCrop()
                .into(imageView)
    }

    /**
     * asGif must come before load so the resource is decoded as an animation; a resource that is
     * not a GIF makes the load fail.
     */
    fun loadGifImage(context: Context,imageView: ImageView,drawableId:Int){
        //加载动图
        var requestOptions = RequestOptions()
                .placeholder(R.drawable.home_nav_logo)
                .error(R.drawable.home_nav_logo)
        GlideApp.with(context)
                .asGif()
                .load(drawableId)
                .apply(requestOptions)
                .centerCrop()
                .into(imageView)
    }
    /**
     * Takes a resource id instead of a File and, unlike the File version, center-crops.
     */
    fun loadLocalImage(context: Context,imageView: ImageView,drawableId:Int){
        //加载本地图片
        var requestOptions = RequestOptions()
                .placeholder(R.drawable.home_nav_logo)
                .error(R.drawable.home_nav_logo)
        GlideApp.with(context)
                .load(drawableId)
                .apply(requestOptions)
                .centerCrop()
                .into(imageView)
    }

    /**
     * centerInside shrinks the image to fit wholly inside the view without cropping.
     */
    fun loadImageScaleType(context: Context,url:String,imageView: ImageView){
        //按比例居中加载图片
        var requestOptions = RequestOptions()
                .placeholder(R.drawable.home_nav_logo)
                .error(R.drawable.home_nav_logo)
        GlideApp.with(context)
                .load(url)
                .apply(requestOptions)
                .centerInside()
                .into(imageView)
    }

    fun loadViewBackgroundDrawable(context: Context,url:String,view: View){
        // Only onResourceReady is overridden, so the placeholder and error drawables never reach
        // the view; only a successful load sets the background.
        var simpleTarget=object : SimpleTarget<Drawable>(){
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                view.background=resource
            }
        }
        var requestOptions = RequestOptions()
                .placeholder(R.drawable.home_nav_logo)
                .error(R.drawable.home_nav_logo)
        GlideApp.with(context)
                .load(url)
                .apply(requestOptions)
                .into(simpleTarget)
    }

    /**
     * A URL that starts with one of three fixed http prefixes gains a resize query with w_800;
     * anything else, including every https URL, is returned unchanged. For example, a matching URL
     * ending in a.jpg ends in a.jpg?x-oss-process=image/resize,w_800.
     */
    private fun ossResizedUrl(url:String):String{
        return if(url.startsWith("http://img.cdn.example") || url.startsWith("http://ticket.cdn.example") || url.startsWith("http://pic.cdn.example")){
            url + "?x-oss-process=image/resize,w_800"
        }else{
            url
        }
    }


}
