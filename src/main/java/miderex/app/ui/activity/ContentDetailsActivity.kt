/*
 * Shows the details screen for one post. ContentDetailsPresenter is asked for the post, the
 * denounce reasons, a bottom advert and the recommend and hot lists, and it answers through
 * showContent, initDialog, adv, recommend and hot. showContent fills the header, counters and rich
 * text, gives two CommentFragment instances their arguments, registers them with mDelegate and
 * collects the image entries that the XRichText loader later sizes. Like, collect and follow taps
 * go through the presenter, and its result callbacks flip the flags in mContentData and the
 * matching icons. The report, share and comment paths read mContentData and dialog, so showContent
 * and initDialog must have run before them.
 */
package miderex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.support.v7.widget.LinearLayoutManager
import miderex.app.R
import miderex.app.common.BaseActivity
import miderex.app.common.BasePreference
import miderex.app.data.bean.AdvBean
import miderex.app.data.bean.Content
import miderex.app.data.bean.ContentBean
import miderex.app.data.bean.DenouceBean
import miderex.app.data.bean.PageBean
import miderex.app.decoration.VSpacesItemDecoration
import miderex.app.ext.toast
import miderex.app.mvp.impls.ContentDetailsPresenter
import miderex.app.ui.adapter.HotAndRecomendAdapter
import miderex.app.ui.fragment.CommentFragment
import miderex.app.utils.ContentUtils
import miderex.app.utils.DenounceDialog
import miderex.app.utils.GlideUtils
import miderex.app.utils.ScreenUtils
import miderex.app.utils.ShareDialog
import miderex.app.utils.SignUtils
import com.sendtion.xrichtext.IImageLoader
import com.sendtion.xrichtext.XRichText
import kotlinx.android.synthetic.main.activity_content_details.*
import me.yokeyword.fragmentation.ISupportFragment
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * A single onClick serves every listener registered in initView and tells views apart by identity.
 */
class ContentDetailsActivity : BaseActivity<ContentDetailsPresenter>(), View.OnClickListener {
    private var dialog: DenounceDialog? = null
    private var shareDialog: ShareDialog? = null
    /**
     * Holds the content_list entries of type "image" in post order. The loader looks up their
     * sizes here by URL, and the first entry becomes the share thumbnail.
     */
    private val imageArray = ArrayList<Content>()
    /**
     * Denounce reasons from the presenter, passed to both the report dialog and the share dialog.
     */
    private var mDenuceData = ArrayList<DenouceBean>()
    /**
     * Author id, set in showContent and empty until then. It is used for follow, the profile
     * screen and both comment screens.
     */
    private var view_uid = ""
    private var type = ""
    /**
     * Post id from the "id" extra, replaced by the "adv" extra for adverts. Like, collect and the
     * comment screens all use this value.
     */
    lateinit var id: String
    /**
     * Stays null until showContent runs. The admin reload also sets it back to null, and the
     * non-null assertions in onClick and the result callbacks depend on it.
     */
    internal var mContentData: ContentBean? = null
    /**
     * Two lists share mFrameLayout and only one is visible at a time. showContent tells them apart
     * by the "type" argument, "new" or "hot".
     */
    private val newFragment = CommentFragment()
    private val hotFragment = CommentFragment()

    /**
     * Tracks the visible comment list, so repeated tab taps skip showHideFragment and
     * onActivityResult refreshes the right list.
     */
    private lateinit var currentFragment: ISupportFragment


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content_details)
        // The activity needs the "id" extra even for adverts, which is why adv() and the list
        // clicks always put it.
        id = intent.getStringExtra("id")
        initView()
        initData()
    }

    private fun initView() {
        center_txt.text = ""
        left_img.setImageResource(R.drawable.xj_nav_back_black)
        left_img.onClick { finish() }
        // The management action appears only for user types that SignUtils.isAdmin accepts.
        if (SignUtils.isAdmin(BasePreference.userType)) {
            right_txt.text = "管理"
            right_txt.onClick {
                // Admin action: reload the post
                mContentData = null
                // The reply arrives at showContent again, which sets new arguments and refreshes
                // both fragments.
                presenter.contentDetails(this@ContentDetailsActivity, id)
            }
        }
        // Every one of these views is handled by the when in onClick.
        attain.setOnClickListener(this)
        mReport.setOnClickListener(this)
        goodImg.setOnClickListener(this)
        collectImg.setOnClickListener(this)
        head_img.setOnClickListener(this)
        mComment.setOnClickListener(this)
        mShare.setOnClickListener(this)
        comment_content.setOnClickListener(this)
        hotBtn.setOnClickListener(this)
        newBtn.setOnClickListener(this)
        commentTitle.text = "评论"
    }

    private fun initData() {
        // Initialised here so the tab handlers and onActivityResult have a value before
        // showContent sets it again.
        currentFragment = newFragment
        presenter.denounceList(this)
        // The "adv" extra chooses advert mode. Normal posts also load the advert, the recommend
        // and hot lists and the comment area.
        if (!intent.hasExtra("adv")) {
            presenter.advBottom(this)
            presenter.recommendData(this)
            presenter.hotData(this)

            mList.visibility = View.VISIBLE
            presenter.contentDetails(this, id)
            comment_ly.visibility = View.VISIBLE
            mFrameLayout.visibility = View.VISIBLE

        } else {
            // Advertisement content: no lists and no comments
            mList.visibility = View.GONE
            // The advert's id takes the place of the post id. adv() and the list clicks put the
            // same value in both extras.
            id = intent.getStringExtra("adv")
            presenter.contentDetails(this, id)
            comment_ly.visibility = View.GONE
            mFrameLayout.visibility = View.GONE
        }


    }


    /**
     * Installs a loader on the instance that XRichText.getInstance() returns. Each requested URL
     * is matched against imageArray, and a URL with no match loads nothing.
     */
    private fun initImageLoader() {

        XRichText.getInstance().setImageLoader(object : IImageLoader {
            override fun loadImage(url: String, imageView: ImageView, position: Int) {
                for (i in imageArray.indices) {
                    if (imageArray[i].value == url) {
                        // Scale the image to the screen width keeping its aspect ratio
                        val width = ScreenUtils.getScreenWidth(this@ContentDetailsActivity) - ScreenUtils.dip2px(this@ContentDetailsActivity, 32f)
                        // Both sides are converted to float so that the ratio is not cut down by
                        // integer division.
                        val height = width * (imageArray[i].height.toFloat() / imageArray[i].width.toFloat())
                        GlideUtils.loadThumbnailImage(this@ContentDetailsActivity, url, imageView, width,
                                height.toInt())
                    }
                }
            }
        })

    }


    /**
     * Called with the reasons by the presenter. Reporting and sharing dereference dialog, so they
     * depend on this having run.
     */
    fun initDialog(t: ArrayList<DenouceBean>) {
        mDenuceData = t
        dialog = DenounceDialog(this@ContentDetailsActivity, R.style.editDialog)
    }

    fun showContent(t: ContentBean) {
        view_uid = t.author_info.id


        // Both bundles carry the same keys and differ only in "type". CommentFragment reads them
        // to choose which comment list it loads.
        val bundle = Bundle()
        bundle.putString("type", "new")
        bundle.putString("qid", id)
        bundle.putString("authorId", view_uid)
        bundle.putString("question_id", "")
        bundle.putString("authorType", "post")
        newFragment.arguments = bundle

        val bundle2 = Bundle()
        bundle2.putString("type", "hot")
        bundle2.putString("qid", id)
        bundle2.putString("authorId", view_uid)
        bundle2.putString("question_id", "")
        bundle2.putString("authorType", "post")

        hotFragment.arguments = bundle2
        // The tabs are reset to "new" because that fragment is the one shown after loading.
        newBtn.setBackgroundResource(R.drawable.shape_round_search)
        hotBtn.setBackgroundResource(0)
        // Index 0 makes newFragment the first fragment shown. hotFragment is added but stays
        // hidden until its tab is tapped. Once added (an admin reload), both refresh instead.
        if (newFragment.isAdded) {
            newFragment.initData()
            hotFragment.initData()
        } else {
            mDelegate.loadMultipleRootFragment(R.id.mFrameLayout, 0, newFragment, hotFragment)
        }

        currentFragment = newFragment
        mDelegate.showHideFragment(newFragment)

        // Image entries are copied in their order within content_list, so imageArray[0] is the
        // first image in the post.
        var i = 0
        while (i < t.content_list.size) {
            if (t.content_list[i].type == "image") {
                imageArray.add(t.content_list[i])
            }
            i++
        }
        // The loader is installed before showDetailTextData renders the rich text, so image sizes
        // are already known when loading starts.
        initImageLoader()
        mContentData = t
        type = t.type


        // Flags equal to 1 mean the state is set. Any other value shows the unset label or icon.
        if (t.isFan == 1) {
            attain.text = "已关注"
        } else {
            attain.text = "+ 关注"
        }

        if (t.isCollect == 1) {
            collectImg.setImageResource(R.drawable.article_detail_bottom_toolbar_collect_sel)
        } else {
            collectImg.setImageResource(R.drawable.article_detail_bottom_toolbar_collect_nor)
        }

        if (t.isLike == 1) {
            goodImg.setImageResource(R.drawable.icon_pic_like_selected)
        } else {
            goodImg.setImageResource(R.drawable.icon_pic_like_unselect)
        }

        GlideUtils.loadNormalImage(this@ContentDetailsActivity, t.author_info.avatar, head_img)


        if (t.author_info.isV == 1) {
            head_sex.visibility = View.VISIBLE
        } else {
            head_sex.visibility = View.GONE
        }

        nickname.text = t.author_info.user_nicename
        // The post date keeps only the text before its first space, which is the date part of a
        // "date time" value.
        info.text = t.author_info.attention_num.toString() + "粉丝 " +
                t.post_date.split(" ").get(0)

        mTitle.text = t.post_title
        goodCount.text = t.post_like
        // An empty count becomes "0" so that onActivityResult can parse the counter as an Int
        // after a comment is posted.
        if (t.comment_count == "") {
            t.comment_count = "0"
        }
        commentCountContent.visibility = View.VISIBLE
        commentCountContent.text = t.comment_count+""
        ContentUtils.showDetailTextData(this@ContentDetailsActivity, tv_note_content, t, ArrayList())


        // With the "isComment" extra, the comment screen opens as soon as the content has loaded.
        if (intent.hasExtra("isComment")) {
            openComments()
        }
    }

    /**
     * The label depends only on whether msg equals the exact success message. Every other message
     * restores the unfollowed label.
     */
    fun attainResult(msg: String) {
        toast(msg)
        if (msg != "关注成功") {
            attain.text = "+ 关注"
        } else {
            attain.text = "已关注"
        }
    }

    /**
     * The flag flips whatever msg says, and the count follows the value the flag had before.
     * Example: isLike 0 with a count of "12" becomes 1 with "13".
     */
    fun likeResult(msg: String) {
        toast(msg)

        with(mContentData!!) {
            if (isLike == 0) {
                isLike = 1
                goodCount.text = (goodCount.text.toString().toInt() + 1).toString()
                goodImg.setImageResource(R.drawable.icon_pic_like_selected)
            } else {
                isLike = 0
                goodCount.text = (goodCount.text.toString().toInt() - 1).toString()
                goodImg.setImageResource(R.drawable.icon_pic_like_unselect)
            }
        }
    }

    /**
     * Works like likeResult but has no counter. It flips isCollect and swaps the icon.
     */
    fun collectResult(msg: String) {
        toast(msg)
        with(mContentData!!) {
            if (isCollect == 0) {
                isCollect = 1

                collectImg.setImageResource(R.drawable.article_detail_bottom_toolbar_collect_sel)
            } else {
                isCollect = 0

                collectImg.setImageResource(R.drawable.article_detail_bottom_toolbar_collect_nor)
            }
        }
    }

    fun adv(t: AdvBean) {
        adv_ll.visibility = View.VISIBLE
        var image = t.image
        // The height is computed in integer arithmetic. Example: (1080 − 30) / 65 = 16, and 16 ×
        // 27 = 432. The width passed in is the full screen width.
        GlideUtils.loadThumbnailImage(this@ContentDetailsActivity, image, adv_image,
                ScreenUtils.getScreenWidth(this@ContentDetailsActivity),
                (ScreenUtils.getScreenWidth(this@ContentDetailsActivity) - ScreenUtils.dip2px(this@ContentDetailsActivity, 10f)) / 65 * 27)
        adv_desc.text = t.title

        // Tapping opens this activity again in advert mode, with the advert id in both extras.
        adv_ll.onClick {
            val intent = Intent(this@ContentDetailsActivity,
                    ContentDetailsActivity::class.java)
            intent.putExtra("adv", t.id)
            intent.putExtra("id", t.id)

            startActivity(intent)
        }
    }

    /**
     * Builds the "recommend" list under a header whose "more" link opens MoreActivity with type
     * "recommend".
     */
    fun recommend(t: PageBean) {

        val headView = LayoutInflater.from(this@ContentDetailsActivity).inflate(R.layout.item_add_head_view, null, false)
        headView.findViewById<TextView>(R.id.headview_txt).setText("推荐")
        headView.findViewById<TextView>(R.id.headview_more).onClick {
            val intent = Intent(this@ContentDetailsActivity, MoreActivity::class.java)
            intent.putExtra("type", "recommend")
            startActivity(intent)
        }
        view1.visibility = View.VISIBLE

        with(mRecommend) {
            val adapter = HotAndRecomendAdapter(this@ContentDetailsActivity, t.list)
            adapter.removeAllHeaderView()
            adapter.addHeaderView(headView)
            // Turning off nested scrolling and focus leaves scrolling to the enclosing page
            // instead of the list.
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(this@ContentDetailsActivity)
            addItemDecoration(VSpacesItemDecoration())
           isFocusable = false
            setHasFixedSize(true)

            this.adapter = adapter
            // Items are routed by type: "showpic" goes to PicDetailsActivity, "question" goes to
            // QuestionDetailsActivity, and anything else reopens this activity. Only "adv" items
            // also get the "adv" extra.
            adapter.setOnItemClickListener { _, view, position ->
                if (t.list.get(position).type == "showpic") {
                    val intent = Intent(this@ContentDetailsActivity, PicDetailsActivity::class.java)
                    intent.putExtra("id", t.list.get(position).id)
                    startActivity(intent)
                } else if (t.list.get(position).type == "question") {
                    val intent = Intent(this@ContentDetailsActivity, QuestionDetailsActivity::class.java)
                    intent.putExtra("id", t.list.get(position).id)
                    startActivity(intent)
                } else {
                    val intent = Intent(this@ContentDetailsActivity,
                            ContentDetailsActivity::class.java)
                    if (t.list.get(position).type == "adv") {
                        intent.putExtra("adv", t.list.get(position).id)
                    }
                    intent.putExtra("id", t.list.get(position).id)

                    startActivity(intent)
                }
            }

        }
    }

    /**
     * Mirrors recommend() but fills mHot and opens MoreActivity with type "hot".
     */
    fun hot(t: PageBean) {
        val headView = LayoutInflater.from(this@ContentDetailsActivity).inflate(R.layout.item_add_head_view, null, false)
        headView.findViewById<TextView>(R.id.headview_txt).setText("热门")
        headView.findViewById<TextView>(R.id.headview_more).onClick {
            val intent = Intent(this@ContentDetailsActivity, MoreActivity::class.java)
            intent.putExtra("type", "hot")
            startActivity(intent)
        }
        view2.visibility = View.VISIBLE

        with(mHot) {
            val adapter = HotAndRecomendAdapter(this@ContentDetailsActivity, t.list)
            adapter.removeAllHeaderView()
            adapter.addHeaderView(headView)
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(this@ContentDetailsActivity)
            addItemDecoration(VSpacesItemDecoration())
           isFocusable = false
            setHasFixedSize(true)

            this.adapter = adapter
            adapter.setOnItemClickListener { _, view, position ->
                if (t.list.get(position).type == "showpic") {
                    val intent = Intent(this@ContentDetailsActivity, PicDetailsActivity::class.java)
                    intent.putExtra("id", t.list.get(position).id)
                    startActivity(intent)
                } else if (t.list.get(position).type == "question") {
                    val intent = Intent(this@ContentDetailsActivity, QuestionDetailsActivity::class.java)
                    intent.putExtra("id", t.list.get(position).id)
                    startActivity(intent)
                } else {
                    val intent = Intent(this@ContentDetailsActivity,
                            ContentDetailsActivity::class.java)
                    if (t.list.get(position).type == "adv") {
                        intent.putExtra("adv", t.list.get(position).id)
                    }
                    intent.putExtra("id", t.list.get(position).id)

                    startActivity(intent)
                }
            }

        }
    }

    override fun onClick(v: View?) {
        // This extra goes on this activity's own launch intent, not on the intents that the
        // branches below start.
        intent.putExtra("authorType", "pic")
        when (v) {
            comment_content -> {
                val intent = Intent(this@ContentDetailsActivity, PushCommentActivity::class.java)
                intent.putExtra("id", id)
                intent.putExtra("uid", view_uid)
                intent.putExtra("parentid", "")

                // The request code is 1001, but onActivityResult checks for the result code 1001
                // to detect a posted comment.
                startActivityForResult(intent, 1001)
            }

            attain -> {
                presenter.attainUser(this@ContentDetailsActivity, view_uid)
            }
            mReport -> {
                // Waits for initDialog (dialog) and showContent (mContentData). The dialog is
                // shown first and given its data afterwards.
                if (dialog?.isShowing == false && mContentData != null) {

                    dialog!!.show()
                    dialog!!.setData(mDenuceData, mContentData!!.id)

                }
            }
            goodImg -> {
                // Like and collect send the post id. The presenter's answers arrive at likeResult
                // and collectResult.
                presenter.likePage(this@ContentDetailsActivity, id)
            }
            collectImg -> {
                presenter.collectPage(this@ContentDetailsActivity, id)
            }
            head_img -> {
                val intent = Intent(this@ContentDetailsActivity, OtherActivity::class.java)
                intent.putExtra("view_uid", view_uid)
                startActivity(intent)
            }

            mComment -> {
                openComments()
            }
            mShare -> {
                var firstImage: String? = null
                // The thumbnail is null when the post has no images.
                firstImage = if (imageArray.size > 0) imageArray[0].value else null

                // A null excerpt becomes "" because ShareDialog is passed post_excerpt with a
                // non-null assertion.
                if (mContentData?.post_excerpt == null) {
                    mContentData?.post_excerpt = ""
                }

                // Sharing depends on the report dialog because ShareDialog receives it together
                // with the denounce reasons, and on the post's content.
                if (dialog != null && mContentData != null) {
                    shareDialog = ShareDialog(this@ContentDetailsActivity, R.style.editDialog, mContentData!!.post_title, mContentData!!.post_excerpt!!, mContentData!!.share_url, firstImage)
                    shareDialog!!.setJubaoDialog(dialog!!, mContentData!!.id, mDenuceData)
                    shareDialog!!.show()
                }
            }

            // The highlight moves on every tap, but fragments are swapped only when the target is
            // not already current.
            hotBtn -> {
                hotBtn.setBackgroundResource(R.drawable.shape_round_search)
                newBtn.setBackgroundResource(0)
                if (currentFragment != hotFragment) {
                    currentFragment = hotFragment;
                    mDelegate.showHideFragment(currentFragment)
                }
            }

            newBtn -> {
                newBtn.setBackgroundResource(R.drawable.shape_round_search)
                hotBtn.setBackgroundResource(0)

                if (currentFragment != newFragment) {
                    currentFragment = newFragment;
                    mDelegate.showHideFragment(currentFragment)
                }
            }
        }
    }

    /**
     * Opens the full comment screen with the post id, the author id, an empty question_id and
     * authorType "post".
     */
    private fun openComments() {
        val intent = Intent(this@ContentDetailsActivity,
                CommentOneActivity::class.java)
        intent.putExtra("post_id", id)
        intent.putExtra("u_id", view_uid)
        intent.putExtra("question_id", "")
        intent.putExtra("authorType", "post")

        startActivity(intent)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results are forwarded to a comment's showing report sheet, else to the page's
        // report dialog.
        val report = (currentFragment as CommentFragment).dialog
        (if (report?.isShowing == true) report else dialog)?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A posted comment is detected only when the comment screen finishes with result code
        // 1001.
        if (resultCode === 1001) {
            // A comment was posted: refresh the list and the counter
            var fragment = currentFragment as CommentFragment;
            fragment.initData()
            // The counter text is always an integer here because showContent set it and replaced
            // an empty count with "0".
            commentCountContent.setText((commentCountContent.text.toString().toInt() + 1).toString())

        } else {
            // Other results go to a comment's showing report sheet, else to the share dialog's
            // Tencent handler, and that dialog is dropped afterwards. Without a share dialog, or
            // while the report dialog is showing (its photo picker), they go to the report dialog.
            // Exceptions from either call are swallowed.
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
