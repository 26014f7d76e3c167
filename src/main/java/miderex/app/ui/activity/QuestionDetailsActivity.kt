/*
 * Shows one question's detail page: the question body, its author and collect state, an optional
 * pinned accepted answer, and two comment lists. The presenter is asked for the content and the
 * report reasons. It answers through callbacks such as showContent, initDialog, showComment,
 * collectResult and commonLikeResult, which fill the shared fields (mContentData, imageArray,
 * bestBean, the dialogs) that later clicks read with !!. showContent sets the arguments of the
 * "new" and "hot" CommentFragment instances, loads both into one container and then asks for the
 * answer list. A result code of 1001 reloads the visible fragment, and any other result goes to
 * the share or report dialog.
 */
package miderex.app.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import miderex.app.R
import miderex.app.common.BaseActivity
import miderex.app.common.BasePreference
import miderex.app.data.bean.AnswerBean
import miderex.app.data.bean.AnswerData
import miderex.app.data.bean.Content
import miderex.app.data.bean.ContentBean
import miderex.app.data.bean.DenouceBean
import miderex.app.data.bean.PicBean
import miderex.app.data.bean.QuestionListBean
import miderex.app.decoration.VSpacesItemDecoration
import miderex.app.ext.toast
import miderex.app.mvp.impls.QuestionDetailsPresenter
import miderex.app.ui.adapter.CreatePicAdapter
import miderex.app.ui.fragment.CommentFragment
import miderex.app.utils.ContentUtils
import miderex.app.utils.DenounceDialog
import miderex.app.utils.GlideUtils
import miderex.app.utils.PicDetailsUtils
import miderex.app.utils.ScreenUtils
import miderex.app.utils.ShareDialog
import miderex.app.utils.SignUtils
import miderex.app.widght.RoundAngleImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sendtion.xrichtext.XRichText

import kotlinx.android.synthetic.main.activity_question_details.*

import me.yokeyword.fragmentation.ISupportFragment

import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * 问答详情页
 */
class QuestionDetailsActivity : BaseActivity<QuestionDetailsPresenter>(), View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener {
    /**
     * Holds only the content entries of type "image" collected in showContent; the rich-text image
     * loader matches sources against it, and sharing uses its first entry as the thumbnail.
     */
    private val imageArray = ArrayList<Content>()
    /**
     * Created in initDialog once the report reasons arrive; the report click, item clicks and
     * permission callback dereference it with !!, so they rely on initDialog having run.
     */
    private var dialog: DenounceDialog? = null
    /**
     * Author id of the question, passed as the "author" argument to both comment fragments.
     */
    private var aid = ""

    /**
     * Report reasons handed to the report dialog, either directly or through the share dialog.
     */
    private var mDenuceData = ArrayList<DenouceBean>()
    private var type = ""

    private var shareDialog: ShareDialog? = null

    /**
     * Set in showContent; collect toggling, reporting and sharing all read it.
     */
    internal var mContentData: ContentBean? = null
    private var mAnswerData: QuestionListBean? = null

    /**
     * Question id taken from the "id" extra in initView; initData, the fragments and every
     * presenter call use it, so initView must run first.
     */
    lateinit var id: String

    /**
     * The first answer whose isbest is "1", with its index in bestPosition; like clicks on the
     * pinned header send that index, and commonLikeResult updates this bean.
     */
    var bestBean: AnswerData? = null
    var bestPosition = 0
    var hasBest = false

    /**
     * Author id opened in OtherActivity when the header avatar is tapped.
     */
    private var view_uid = ""

    /**
     * One-shot guard so openComments starts CommentOneActivity at most once.
     */
    var isUse = true

    /**
     * Both fragments receive their arguments in showContent and are loaded together;
     * currentFragment records which one is visible.
     */
    private val newFragment = CommentFragment()
    private val hotFragment = CommentFragment()
    private lateinit var currentFragment: ISupportFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question_details)
        // initView must precede initData because it assigns the lateinit id.
        initView()

        initData()
    }

    private fun initView() {
        center_txt.text = ""
        left_img.setImageResource(R.drawable.xj_nav_back_black)
        left_img.onClick { finish() }
        // The admin label is shown only for admin user types; its click handler is empty.
        if (SignUtils.isAdmin(BasePreference.userType)) {
            right_txt.text = "管理"
            right_txt.onClick { }
        }

        id = intent.getStringExtra("id")
        comment_content.setHorizontallyScrolling(true)
        // The "show" extra opens the comment composer at once, with request code 1001 and the same
        // extras as the comment_content click.
        if (intent.hasExtra("show")) {
            val intent = Intent(this, PushCommentActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("uid", "answer")
            intent.putExtra("parentid", "")
            startActivityForResult(intent, 1001)
        }

        mReport.setOnClickListener(this)
        collectImg.setOnClickListener(this)
        head_img.setOnClickListener(this)
        mShare.setOnClickListener(this)
        comment_content.setOnClickListener(this)
        hotBtn.setOnClickListener(this)
        newBtn.setOnClickListener(this)

        commentTitle.text = "回答"
    }

    private fun initData() {
        // Initialising currentFragment here keeps the lateinit valid for onActivityResult even if
        // showContent never arrives.
        currentFragment = newFragment
        presenter.contentDetails(this, id)
        presenter.denounceList(this)
    }

    private fun initImageLoader() {
        // For each source that equals an image entry's value, the width is the screen width minus
        // 32dp. The height keeps the entry's aspect ratio: with a width of 984px and an 800x600
        // image, the height is 984 × 0.75 = 738px.
        XRichText.getInstance().setImageLoader { source, imageView, _ ->
            for (i in imageArray.indices) {
                if (imageArray[i].value == source) {
                    val width = ScreenUtils.getScreenWidth(this@QuestionDetailsActivity) - ScreenUtils.dip2px(this@QuestionDetailsActivity, 32f)//屏幕宽度减去左右边距
                    val height = (width * (imageArray[i].height.toFloat() / imageArray[i].width.toFloat())).toInt()//指定高度后等比例缩放
                    GlideUtils.loadThumbnailImage(this@QuestionDetailsActivity, source, imageView, width, height)
                }
            }
        }
    }

    /**
     * Stores the presenter's report reasons and builds the dialog used by report and share.
     */
    fun initDialog(t: ArrayList<DenouceBean>) {
        mDenuceData = t
        dialog = DenounceDialog(this, R.style.editDialog)
    }

    @SuppressLint("SetTextI18n")
    fun showComment(t: AnswerBean) {
        // Stops at the first accepted answer, so only one can be pinned.
        for (i in t.list.indices) {
            if (t.list[i].isbest == "1") {
                bestBean = t.list[i]
                hasBest = true
                bestPosition = i
                break
            }
        }

        // The pinned header stays hidden when no accepted answer is found.
        if (hasBest) {
            headView.visibility = View.VISIBLE
            headView_item.visibility = View.VISIBLE
            //头像区域
            headView.findViewById<TextView>(R.id.mText).text = "采纳答案"
            GlideUtils.loadNormalImage(this, bestBean!!.auth_info!!.avatar, headView_item.findViewById<RoundAngleImageView>(R.id.item_head_img))
            headView_item.findViewById<TextView>(R.id.item_nickname).text = bestBean!!.auth_info!!.user_nicename

            //点赞
            val leftDrawable: Drawable = if (bestBean!!.isLike == 0) {
                resources.getDrawable(R.drawable.xj_article_comment_good_nor)
            } else {
                resources.getDrawable(R.drawable.xj_article_comment_good_sel)
            }
            leftDrawable.setBounds(0, 0, leftDrawable.minimumWidth, leftDrawable.minimumHeight)

            //图片区域
            val picArray = ArrayList<PicBean>()
            val picUrls = ArrayList<String>()
            // At most three pictures are shown; picUrls keeps their URLs in the same order, so a
            // tapped grid position indexes straight into it.
            for (j in bestBean!!.pics!!.indices) {
                if (j == 3) {
                    break
                }
                picArray.add(PicBean(j, bestBean!!.pics!![j].pic_url))
                picUrls.add(bestBean!!.pics!![j].pic_url)
            }
            val picAdapter = CreatePicAdapter(this, R.layout.item_create_pic, picArray, false)
            headView_item.findViewById<RecyclerView>(R.id.picRecycle).addItemDecoration(VSpacesItemDecoration())
            headView_item.findViewById<RecyclerView>(R.id.picRecycle).layoutManager = GridLayoutManager(this, 3)
            headView_item.findViewById<RecyclerView>(R.id.picRecycle).isFocusable = false
            headView_item.findViewById<RecyclerView>(R.id.picRecycle).setHasFixedSize(true)
            headView_item.findViewById<RecyclerView>(R.id.picRecycle).adapter = picAdapter

            picAdapter.setOnItemChildClickListener { _, view, position ->
                PicDetailsUtils.setPicInfo(this, picUrls, position, view)
            }

            headView_item.findViewById<TextView>(R.id.likeCount).setCompoundDrawables(leftDrawable, null, null, null)
            headView_item.findViewById<TextView>(R.id.likeCount).text = bestBean!!.likes
            headView_item.findViewById<TextView>(R.id.content).text = bestBean!!.ctn
            // Shows only the text before the first space of create_date, followed by a space.
            headView_item.findViewById<TextView>(R.id.item_info).text = "${bestBean!!.create_date!!.split(" ")[0]} "


            headView_item.findViewById<TextView>(R.id.likeCount).onClick {
                // The result comes back through commonLikeResult, which adjusts bestBean and
                // redraws this header.
                presenter.commentLike(this@QuestionDetailsActivity, bestBean!!.id, bestPosition)
            }
            headView_item.findViewById<RoundAngleImageView>(R.id.item_head_img).onClick {
                val intent = Intent(this@QuestionDetailsActivity, OtherActivity::class.java)
                intent.putExtra("view_uid", bestBean!!.uid)
                startActivity(intent)
            }

            // Both comment lists are reloaded after the accepted answer is pinned.
            hotFragment.initData()
            newFragment.initData()
        }
    }

    fun showContent(t: ContentBean) {
        // Image entries are appended before initImageLoader so the loader can look up their sizes.
        for (i in t.content_list.indices) {
            if (t.content_list[i].type == "image") {
                imageArray.add(t.content_list[i])
            }
        }
        initImageLoader()

        mContentData = t
        type = t.type
        aid = t.author_info.id


        // The two argument bundles differ only in "type" ("new" or "hot"); both are set before the
        // fragments are loaded into fl_container.
        val bundle1 = Bundle()
        bundle1.putString("type", "new")
        bundle1.putString("qid", id)
        bundle1.putString("authorId", "answer")
        bundle1.putString("question_id", "")
        bundle1.putString("author", aid)
        newFragment.arguments = bundle1

        val bundle2 = Bundle()
        bundle2.putString("type", "hot")
        bundle2.putString("qid", id)
        bundle2.putString("authorId", "answer")
        bundle2.putString("question_id", "")
        bundle2.putString("author", aid)
        hotFragment.arguments = bundle2

        newBtn.setBackgroundResource(R.drawable.shape_round_search)
        hotBtn.setBackgroundResource(0)

        // Show position 0 makes newFragment the initially visible root, matching the highlighted
        // newBtn and currentFragment.
        mDelegate.loadMultipleRootFragment(R.id.fl_container, 0, newFragment, hotFragment)
        currentFragment = newFragment
        mDelegate.showHideFragment(newFragment)


        presenter.answerList(this, id, "")


        view_uid = t.author_info.id
        // isCollect() of 1 selects the filled collect icon; collectResult later flips the same
        // flag.
        if (t.isCollect == 1) {
            collectImg.setImageResource(R.drawable.article_detail_bottom_toolbar_collect_sel)
        } else {
            collectImg.setImageResource(R.drawable.article_detail_bottom_toolbar_collect_nor)
        }


        GlideUtils.loadNormalImage(this, t.author_info.avatar, head_img)
        nickname.text = t.author_info.user_nicename
        // Shows the post date up to its first space.
        info.text = t.post_date.split(" ")[0]
        mTitle.text = t.post_title


        ContentUtils.showDetailTextData(this, tv_note_content, t, ArrayList())
    }

    /**
     * Runs once per activity. With the "isComment" extra, it opens CommentOneActivity for the
     * answer whose id equals the "answerId" extra; if no answer matches, the intent is sent
     * without a "Bean" extra.
     */
    fun openComments(newData: ArrayList<AnswerData>) {
        if (isUse) {
            isUse = false

            if (intent.hasExtra("isComment")) {
                val answerId = intent.getStringExtra("answerId")
                val intent = Intent(this, CommentOneActivity::class.java)
                intent.putExtra("post_id", id)
                intent.putExtra("u_id", "answer")
                intent.putExtra("question_id", answerId)
                intent.putExtra("authorType", "answer")
                for (i in newData.indices) {
                    if (newData[i].id == answerId) {
                        intent.putExtra("Bean", newData[i])
                        break
                    }
                }
                startActivity(intent)
            }
        }
    }

    /**
     * The local collect flag and icon are toggled for any reply message, mirroring the state
     * instead of reloading it.
     */
    fun collectResult(msg: String) {
        toast(msg)
        if (mContentData!!.isCollect == 0) {
            mContentData!!.isCollect = 1
            collectImg.setImageResource(R.drawable.article_detail_bottom_toolbar_collect_sel)
        } else {
            mContentData!!.isCollect = 0
            collectImg.setImageResource(R.drawable.article_detail_bottom_toolbar_collect_nor)
        }
    }

    fun commonLikeResult(msg: String, position: Int) {
        toast(msg)
        // Only the exact success text counts as a like. A count of "5" becomes "6" on success; any
        // other message unlikes and gives "4".
        if (msg != "赞好啦！") {
            bestBean!!.isLike = 0
            bestBean!!.likes = (bestBean!!.likes!!.toInt() - 1).toString()
        } else {
            bestBean!!.isLike = 1
            bestBean!!.likes = (bestBean!!.likes!!.toInt() + 1).toString()
        }

        val leftDrawable: Drawable = if (bestBean!!.isLike == 0) {
            resources.getDrawable(R.drawable.xj_article_comment_good_nor)
        } else {
            resources.getDrawable(R.drawable.xj_article_comment_good_sel)
        }
        leftDrawable.setBounds(0, 0, leftDrawable.minimumWidth, leftDrawable.minimumHeight)
        headView_item!!.findViewById<TextView>(R.id.likeCount).setCompoundDrawables(leftDrawable, null, null, null)
        headView_item!!.findViewById<TextView>(R.id.likeCount).text = bestBean!!.likes
    }


    //点击事件
    override fun onClick(v: View?) {
        // The dialog is filled only when it is not already visible, so repeated taps don't re-show
        // it; this branch reports the question itself by mContentData's id.
        if (v == mReport) {//举报
            if (dialog?.isShowing == false && mContentData != null) {
                dialog!!.show()
                dialog!!.setData(mDenuceData, mContentData!!.id)
            }
        } else if (v == collectImg) {
            presenter.collectPage(this, id)
        } else if (v == head_img) {
            val intent = Intent(this, OtherActivity::class.java)
            intent.putExtra("view_uid", view_uid)
            startActivity(intent)
        } else if (v == mShare) {//分享
            // The first inline image, if any, becomes the share thumbnail; a null excerpt is
            // replaced by an empty string because the share dialog takes it with !!.
            var imgUrl: String? = null
            if (imageArray.size > 0) {
                imgUrl = imageArray[0].value
            }
            if (mContentData?.post_excerpt == null) {
                mContentData?.post_excerpt = ""
            }
            // The share dialog is built only after the report dialog and the question exist, since
            // it is wired to that dialog and the report reasons.
            if (dialog != null && mContentData != null) {
                shareDialog = ShareDialog(this, R.style.editDialog, mContentData!!.post_title, mContentData!!.post_excerpt!!, mContentData!!.share_url, imgUrl)
                shareDialog!!.setJubaoDialog(dialog!!, mContentData!!.id, mDenuceData)
                shareDialog!!.show()
            }
        } else if (v == hotBtn) {
            // Both tab buttons swap the highlight every time, but switch fragments only when the
            // other one is currently shown.
            hotBtn.setBackgroundResource(R.drawable.shape_round_search)
            newBtn.setBackgroundResource(0)

            if (currentFragment != hotFragment) {
                currentFragment = hotFragment
                mDelegate.showHideFragment(currentFragment)
            }
        } else if (v == newBtn) {
            newBtn.setBackgroundResource(R.drawable.shape_round_search)
            hotBtn.setBackgroundResource(0)

            if (currentFragment != newFragment) {
                currentFragment = newFragment
                mDelegate.showHideFragment(currentFragment)
            }
        } else if (v == comment_content) {
            val intent = Intent(this, PushCommentActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("uid", "answer")
            intent.putExtra("parentid", "")
            startActivityForResult(intent, 1001)
        }
    }

    /**
     * Dispatches adapter child clicks by view id to report, like or open the profile, using the
     * answer at the clicked position.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view?.id) {
            jubao.id -> {
                if (!dialog!!.isShowing) {
                    dialog!!.show()
                    dialog!!.setData(mDenuceData, mAnswerData!!.list[position].id)
                }
            }
            likeCount.id -> {
                presenter.commentLike(this, mAnswerData!!.list[position].id, position)
            }

            item_head_img.id -> {
                val intent = Intent(this, OtherActivity::class.java)
                intent.putExtra("view_uid", mAnswerData!!.list[position].uid)
                startActivity(intent)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results are forwarded to a comment's showing report sheet, else to the report
        // dialog.
        val report = (currentFragment as CommentFragment).dialog
        (if (report?.isShowing == true) report else dialog)?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The branch is chosen by result code, not request code. Otherwise a comment's showing
        // report sheet (its photo picker) gets it; else a pending share dialog gets the result and
        // is then dropped, so it handles only one result; failing that, or while the report dialog
        // is showing (its photo picker), the report dialog gets it, and any exception in these
        // calls is ignored.
        if (resultCode == 1001) {//刷新当前评论列表
            (currentFragment as CommentFragment).initData()
        } else {
            try {
                val report = (currentFragment as CommentFragment).dialog
                if (report?.isShowing == true) {
                    report.onActivityResult(requestCode, resultCode, data)
                } else if (shareDialog != null && dialog?.isShowing != true) {
                    shareDialog!!.tencentOnActivityResult(requestCode, resultCode, data)
                    shareDialog = null
                } else if (dialog != null) {
                    dialog!!.onActivityResult(requestCode, resultCode, data)
                }
            } catch (e: Exception) {
            }
        }
    }
}
