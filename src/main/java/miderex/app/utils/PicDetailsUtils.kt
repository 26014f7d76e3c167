/*
 * Shows a full-screen image browser, either for a plain list of image URLs or for a post whose
 * images come with captions and an overlay bar for like, collect, comment, share and report
 * actions. For a post, setPicInfo fills the overlay from the ContentBean, starts loading report
 * reasons, and gives the browser listener objects built from the bean, the activity and the
 * overlay. Each network helper creates an ApiInterface from RetrofitFactory, does the request on
 * the io scheduler and delivers results on the main thread. Its subscriber then updates the
 * overlay views and changes the shared ContentBean in place. Report reasons are kept in
 * mDenuceData, which is empty until a denounceList response arrives.
 */
package miderex.app.utils

import android.content.Context
import android.graphics.Color
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import miderex.app.R
import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.ContentBean
import miderex.app.data.bean.DenouceBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.ext.toast
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.widght.PicEngine
import miderex.app.widght.RoundAngleImageView

import com.maning.imagebrowserlibrary.MNImageBrowser
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * 图片
 */
object PicDetailsUtils {
    /**
     * Both setPicInfo calls use this open animation, the transform type and the orientation below,
     * so changing them here changes every browser this object opens.
     */
    private val openAnim = R.anim.mn_browser_enter_anim
    private var transformType = ImageBrowserConfig.TransformType.Transform_Default
    private var screenOrientationType = ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait
    var shareDialog: ShareDialog? = null
    var dialog: DenounceDialog? = null
    /**
     * Holds the report reasons from the last successful denounceList response. initDialog replaces
     * the whole list. Because the object is a singleton, every browser opened afterwards sees the
     * same list.
     */
    internal var mDenuceData: ArrayList<DenouceBean> = ArrayList()

    /**
     * Opens the browser on a caller-supplied list, starting at position. The page indicator is
     * shown and there is no overlay, and view is handed to show.
     */
    fun setPicInfo(context: FragmentActivity, imageList: ArrayList<String>, position: Int, view: View) {
        //设置自定义的手势,优先判断手势意图
        MNImageBrowser.setSwipListener(PicBrowserSwipeListener())
        MNImageBrowser.with(context)
                .setTransformType(transformType)
                .setIndicatorHide(false)
                .setCustomShadeView(null)
                //传入图片的集合
                .setImageList(imageList)
                //设置当前图片的位置
                .setCurrentPosition(position)
                //这个是使用外部的图片引擎来加载图片
                .setImageEngine(PicEngine())
                .setScreenOrientationType(screenOrientationType)
                .setOnLongClickListener(PicBrowserLongClickListener(context))
                .setFullScreenMode(false)
                .setActivityOpenAnime(openAnim)
                .setOpenPullDownGestureEffect(true)
                .show(view)
    }

    /**
     * Opens the browser for a post. It builds parallel image and caption lists from
     * t.content_list, fills and wires the overlay view, and then shows the browser with that view
     * as its custom shade, starting at the first image.
     */
    fun setPicInfo(t: ContentBean, view: View, context: FragmentActivity) {

        //传入图片的集合
        val list = ArrayList<String>().apply {
            for (i in 0.until(t.content_list.size)) {
                // A null image in any item throws a NullPointerException here, before the browser
                // opens.
                add(t.content_list[i].image!!)
            }
        }
        // The captions stay index-aligned with list, so the page listener can look up the caption
        // for a page by its index.
        val contentList = ArrayList<String>().apply {
            for (i in 0.until(t.content_list.size)) {
                add(t.content_list[i].content!!)
            }
        }
        view.findViewById<TextView>(R.id.center_txt).text = ""
        view.findViewById<ImageView>(R.id.left_img).setImageResource(R.drawable.ic_arrow_back)
        view.findViewById<ImageView>(R.id.left_img).onClick(handler = PicPostBackClick(context))
        view.findViewById<ImageView>(R.id.right_img).setImageResource(R.drawable.pic_right_icon)
        // Runs in the background and returns at once. Until the response arrives, mDenuceData
        // keeps whatever it held before, which is an empty list on first use.
        denounceList()
        view.findViewById<ImageView>(R.id.right_img).onClick(handler = PicPostMoreClick(t, context))
        // The colour #55000000 is black with alpha 0x55, about one third opaque, so the header
        // stays see-through over the image.
        view.findViewById<View>(R.id.mHead).setBackgroundColor(Color.parseColor("#55000000"))
        view.findViewById<EditText>(R.id.comment_content).setHorizontallyScrolling(true)
        view.findViewById<EditText>(R.id.comment_content).setOnEditorActionListener(PicPostCommentSendListener(context, view, t))
        // Both flags count as set only when they equal 1.
        collect(t.isCollect, view)
        like(t.isLike,view)
        view.findViewById<TextView>(R.id.goodCount).text = t.post_like
        view.findViewById<TextView>(R.id.commentCount).text = t.comment_count
        GlideUtils.loadFitXYImage(context, t.author_info.avatar, view.findViewById<RoundAngleImageView>(R.id.center_img))
        // Together with mCurrent this forms the page counter, so a post with three images starts
        // as 1/3. The browser's own indicator is hidden below, so only this counter is shown.
        view.findViewById<TextView>(R.id.mAll).text = "/" + t.content_list.size
        view.findViewById<TextView>(R.id.mCurrent).text = "1"
        // If content_list is empty, this throws IndexOutOfBoundsException because there is no
        // caption at index 0.
        view.findViewById<TextView>(R.id.mContent).text = contentList[0]
        view.findViewById<ImageView>(R.id.goodImg).onClick(handler = PicPostLikeClick(context, t, view))
        view.findViewById<ImageView>(R.id.collectImg).onClick(handler = PicPostCollectClick(context, t, view))
        view.findViewById<LinearLayout>(R.id.mComment).onClick(handler = PicPostCommentsClick(context, t))
        view.findViewById<LinearLayout>(R.id.mShare).onClick(handler = PicPostShareClick(list, t))
        //设置自定义的手势,优先判断手势意图
        MNImageBrowser.setSwipListener(PicPostSwipeListener(context))
        // The browser starts at position 0 to match the counter and caption set above. It opens
        // from mImage inside the overlay.
        MNImageBrowser.with(context)
                .setTransformType(transformType)
                .setIndicatorHide(true)
                //这个是自定义的View
                .setCustomShadeView(view)
                //传入图片的集合
                .setImageList(list)
                //设置当前图片的位置
                .setCurrentPosition(0)
                //这个是使用外部的图片引擎来加载图片
                .setImageEngine(PicEngine())
                .setScreenOrientationType(screenOrientationType)
                .setOnClickListener(PicPostToggleBarsListener(view))
                .setOnLongClickListener(PicPostLongClickListener(context))
                .setOnPageChangeListener(PicPostPageChangeListener(view, contentList))
                .setFullScreenMode(false)
                .setActivityOpenAnime(openAnim)
                .setOpenPullDownGestureEffect(true)
                .show(view.findViewById<ImageView>(R.id.mImage))
    }

    /** 点赞  */
    internal fun likePage(mContext: Context, s: String, mContentData: ContentBean, view: View) {
        // s goes straight to the like endpoint, and PicPostLikeSubscriber handles the response.
        // subscribeOn runs the request on io, and observeOn moves the callbacks to the main thread
        // so they can touch views.
        RetrofitFactory().create(ApiInterface::class.java)!!.likePage(s)
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(PicPostLikeSubscriber(mContext, mContentData, view))
    }

    /** 收藏  */
    internal fun collectPage(mContext: Context, s: String, mContentData: ContentBean, view: View) {
        RetrofitFactory().create(ApiInterface::class.java)!!.collectPage(s)
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                    // The response body is not read. Collect state is toggled locally: 0 becomes 1
                    // with the selected icon, and any other value becomes 0. The server message is
                    // toasted first.
                    override fun onNext(t: BaseResp<String>) {
                        super.onNext(t)
                        mContext.toast(t.msg)
                        if (mContentData.isCollect == 0) {
                            mContentData.isCollect = 1
                            view.findViewById<ImageView>(R.id.collectImg).setImageResource(R.drawable.article_detail_bottom_toolbar_collect_sel)
                        } else {
                            mContentData.isCollect = 0
                            view.findViewById<ImageView>(R.id.collectImg).setImageResource(R.drawable.article_detail_bottom_toolbar_collect_nor)
                        }
                    }

                    // Errors go only to BaseSubscriber, so isCollect and the icon stay unchanged.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }
                })
    }

    /** 评论  */
    fun commentReplay(mContext: Context, content: String, post_id: String, post_uid: String, parentId: String, view: View) {
        // parentId is passed through together with the post and post-owner ids. Only the server
        // message and the overlay views are affected.
        RetrofitFactory().create(ApiInterface::class.java)!!.commentReplay(content, post_id, post_uid, parentId)
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                    // On success, the input box is cleared and the count label goes up by parsing
                    // its own text, so "12" becomes "13". The new count comes from the label, not
                    // from the server.
                    override fun onNext(t: BaseResp<String>) {
                        super.onNext(t)
                        mContext.toast(t.msg)
                        view.findViewById<EditText>(R.id.comment_content).setText("")
                        view.findViewById<TextView>(R.id.commentCount).text = (view.findViewById<TextView>(R.id.commentCount).text.toString().toInt() + 1).toString()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }
                })
    }

    /** 禁言  */
    fun ban(mContext: Context, userId: String) {
        // This only shows the server message as a toast. No local state or view changes.
        RetrofitFactory().create(ApiInterface::class.java)!!.ban(userId)
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                    override fun onNext(t: BaseResp<String>) {
                        super.onNext(t)
                        mContext.toast(t.msg)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }
                })
    }

    /** 关注用户  */
    fun attainUser(mContext: Context, aid: String) {
        // Like ban, the only result is a toast of the server message.
        RetrofitFactory().create(ApiInterface::class.java)!!.attainUser(aid)
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                    override fun onNext(t: BaseResp<String>) {
                        super.onNext(t)
                        mContext.toast(t.msg)

                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }
                })
    }

    /** 举报列表  */
    fun denounceList() {
        // A successful response replaces mDenuceData through initDialog. An error leaves the
        // previous list in place.
        RetrofitFactory().create(ApiInterface::class.java)!!.denounceList()
                .convert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<ArrayList<DenouceBean>>>() {
                    override fun onNext(t: BaseResp<ArrayList<DenouceBean>>) {
                        super.onNext(t)
                        initDialog(t.data)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }
                })
    }

    /**
     * Only 1 shows the liked icon. Any other value, including unexpected ones, shows the white
     * unliked icon.
     */
    fun like(isLike: Int, view: View) {
        if (isLike == 1) {
            view.findViewById<ImageView>(R.id.goodImg).setImageResource(R.drawable.icon_pic_like_selected)
        } else {
            view.findViewById<ImageView>(R.id.goodImg).setImageResource(R.drawable.article_detail_bottom_toolbar_good_nor_white)
        }
    }



    /**
     * Only 1 shows the collected icon. Any other value shows the white unselected icon.
     */
    fun collect(isCollect: Int, view: View) {
        if (isCollect == 1) {
            view.findViewById<ImageView>(R.id.collectImg).setImageResource(R.drawable.article_detail_bottom_toolbar_collect_sel)
        } else {
            view.findViewById<ImageView>(R.id.collectImg).setImageResource(R.drawable.article_detail_bottom_toolbar_collect_nor_white)
        }
    }

  

    fun initDialog(t: ArrayList<DenouceBean>) {
        // This stores the response list itself, so later changes to that list are also seen
        // through mDenuceData.
        this.mDenuceData = t
    }

    /**
     * Asks for confirmation before SavePictureConfirmationListener acts on the image. The dialog
     * is built with the image view's own context, while the context argument goes to the listener.
     */
    fun longClick(context: Context, imageViews: ImageView) {
        DialogUtil.confirmationDialog(imageViews.context
                ,""
                ,""
                ,SavePictureConfirmationListener(imageViews,context)
                , "CollectVideoDelete", 0)
    }
}
