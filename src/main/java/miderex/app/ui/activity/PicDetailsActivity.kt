/*
 * Shows one picture post. The post id from the launching intent drives presenter requests for
 * report types, post details, a bottom ad, and recommended and hot lists. The answers are applied
 * by resultData, initDialog, adv, recommend and hot. resultData creates two CommentFragment
 * instances ("new" and "hot") in one container, and the hot/new buttons switch between them
 * through currentFragment. Follow, like and collect taps go to the presenter and come back through
 * attainResult, likeResult and collectResult, which flip local state. Child-activity and
 * permission results are routed to whichever dialog is showing.
 */
package miderex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import miderex.app.R
import miderex.app.common.BaseActivity
import miderex.app.common.BasePreference
import miderex.app.data.bean.AdvBean
import miderex.app.data.bean.ContentBean
import miderex.app.data.bean.DenouceBean
import miderex.app.data.bean.PageBean
import miderex.app.data.bean.PicBean
import miderex.app.decoration.VSpacesItemDecoration
import miderex.app.ext.toast
import miderex.app.mvp.impls.PicDetailsPresenter
import miderex.app.ui.adapter.CreatePicAdapter
import miderex.app.ui.adapter.HotAndRecomendAdapter
import miderex.app.ui.fragment.CommentFragment
import miderex.app.utils.DenounceDialog
import miderex.app.utils.GlideUtils
import miderex.app.utils.PicDetailsUtils
import miderex.app.utils.ScreenUtils
import miderex.app.utils.ShareDialog
import miderex.app.utils.SignUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_pic_details.*

import org.jetbrains.anko.sdk25.coroutines.onClick

import me.yokeyword.fragmentation.ISupportFragment

/**
 *    Description: 图片详情界面
 */
class PicDetailsActivity : BaseActivity<PicDetailsPresenter>(), View.OnClickListener {
    /**
     * Read from the intent in initView and used by every presenter call, both comment fragments,
     * sharing and comments, so nothing here may run before initView.
     */
    lateinit var id: String
    /**
     * Null until resultData stores the loaded post; likeResult and collectResult use !! on it, so
     * they expect the details to have arrived first.
     */
    internal var mContentData :ContentBean ?=null
    /**
     * Report dialog, created only once initDialog receives the report types; the share button does
     * nothing while it is null.
     */
    private var dialog: DenounceDialog? = null
    /**
     * Built anew on each share tap and cleared once its activity result has been handed over.
     */
    private var shareDialog: ShareDialog? = null
    //图片说明数据
    private val mData = ArrayList<PicBean>()
    /**
     * Photo URLs in the same order as mData, so a tapped grid position indexes straight into this
     * list.
     */
    private val mPicData = ArrayList<String>()
    /**
     * Report types passed to the share sheet together with the report dialog.
     */
    private var mDenuceData =  ArrayList<DenouceBean>()
    private lateinit var createPicAdapter:CreatePicAdapter
    /**
     * Which comment list each fragment shows comes only from the "type" argument set in
     * resultData.
     */
    private var newFragment = CommentFragment()
    private var hotFragment = CommentFragment()
    /**
     * Author id; stays empty until resultData, so profile, follow and comment taps made earlier
     * send an empty id.
     */
    private var view_uid = ""
    /**
     * onActivityResult and onRequestPermissionsResult cast this to CommentFragment, so it must
     * always hold one of the two fragments.
     */
    private lateinit var currentFragment: ISupportFragment

    /**
     * The layout must be set before initView touches the synthetic views, and initView must run
     * before initData because initData reads id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pic_details)
        initView()
        initData()
    }

    fun initView() {
        // The launching intent must carry extras containing "id".
        id = intent.extras.getString("id")
        center_txt.text = ""
        left_img.setImageResource(R.drawable.xj_nav_back_black)
        left_img.onClick {
            finish()
        }
        commentTitle.text = "评论"
        // Only admin user types get the manage label and its click handler.
        if(SignUtils.isAdmin(BasePreference.userType)){
            right_txt.text = "管理"
            right_txt.onClick(handler = PicDetailsManageClick(this))
        }
        // These listeners all go to onClick below, which tells the views apart by identity.
        attain.setOnClickListener(this)
        goodImg.setOnClickListener(this)
        collectImg.setOnClickListener(this)
        head_img.setOnClickListener(this)
        mComment.setOnClickListener(this)
        mShare.setOnClickListener(this)
        comment_content.setOnClickListener(this)
        hotBtn.setOnClickListener(this)
        newBtn.setOnClickListener(this)
    }

    fun initData() {
        // Set before any data arrives, so the casts in the result callbacks already have a
        // CommentFragment to work with.
        currentFragment = newFragment
        //获取举报类型
        presenter.denounceList(this)
        //图文详情界面信息
        presenter.contentDetails(this, id)
        //广告
        presenter.advBottom(this)
        //推荐
        presenter.recommendData(this)
        //热门
        presenter.hotData(this)
        // Keeps the outer scroll view at the top.
        scrollview.fullScroll(View.FOCUS_UP)
    }

    fun resultData(t: ContentBean) {
        // Taken first because both fragment argument bundles and later taps need the author id.
        view_uid = t.author_info.id

        // The two bundles differ only in "type", which selects newest or hot comments for the same
        // post.
        val bundle = Bundle()
        bundle.putString("type","new")//将值放入bundle对象中
        bundle.putString("qid",id)//将值放入bundle对象中
        bundle.putString("authorId",view_uid)
        bundle.putString("question_id","")
        bundle.putString("authorType","pic")
        newFragment.arguments = bundle

        val bundle2 = Bundle()
        bundle2.putString("type","hot")//将值放入bundle对象中
        bundle2.putString("qid",id)//将值放入bundle对象中
        bundle2.putString("authorId",view_uid)
        bundle2.putString("question_id","")
        bundle2.putString("authorType","pic")
        hotFragment.arguments = bundle2

        // Highlights the new button to match the fragment shown below.
        newBtn.setBackgroundResource(R.drawable.shape_round_search)
        hotBtn.setBackgroundResource(0)

        // The show position 0 picks newFragment, the first fragment listed, as the visible one;
        // hotFragment is added hidden.
        mDelegate.loadMultipleRootFragment(
                R.id.container, 0,
                newFragment,//0
                hotFragment
        )
        currentFragment = newFragment
        mDelegate.showHideFragment(newFragment)

        // Stored now so later like, collect and share taps see the loaded post.
        mContentData = t

        GlideUtils.loadNormalImage(this, t.author_info.avatar, head_img)
        //昵称
        nickname.text = t.author_info.user_nicename
        //粉丝和日期的id
        info.text = "${t.author_info.attention_num}粉丝" + " " + "${t.post_date.split(" ")[0]}"

        // isFan 1 means the viewer already follows the author; any other value shows the follow
        // prompt.
        if (t.isFan == 1) {
            attain.text = "已关注"
        } else {
            attain.text = "+ 关注"
        }
        // Anko's onClick sets a new click listener on attain, replacing the one from initView, so
        // follow taps from here on call the presenter with this post's author id directly.
        attain.onClick {
            presenter.attainUser(this@PicDetailsActivity, t.author_info.id)
        }

        // Each photo becomes a PicBean with its index plus a URL entry, keeping both lists
        // aligned.
        var size = t.photo.size
        for (i in 0..size - 1) {
            mData.add(PicBean(i, t.photo[i].url))
            mPicData.add(t.photo[i].url)
        }

        // More than one photo gives a 3-column grid, so 4 photos make rows of 3 and 1. Exactly one
        // photo uses the single image view. With none, neither view is changed.
        if(t.photo.size >1){
            addPicView.visibility = View.VISIBLE
            pic_image.visibility = View.GONE
            createPicAdapter = CreatePicAdapter(this, R.layout.item_create_pic, mData, false)

        /*RecyclerView设置数据*/
        addPicView.addItemDecoration(VSpacesItemDecoration())
        addPicView.layoutManager = GridLayoutManager(this, 3)
        //设置滚动到顶部
        addPicView.isFocusable = false
        addPicView.setHasFixedSize(true)
        //RcyclerView的item点击事件
        createPicAdapter.setOnItemChildClickListener(object :BaseQuickAdapter.OnItemChildClickListener{
            // position is the tapped item's index and matches mPicData because both lists were
            // filled in the same loop.
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View, position: Int) {
                PicDetailsUtils.setPicInfo(this@PicDetailsActivity,mPicData, position, view)
            }
        })
        addPicView.adapter = createPicAdapter
        }else if(t.photo.size == 1){
            addPicView.visibility = View.GONE
            pic_image.visibility = View.VISIBLE
            GlideUtils.loadNormalImage(this, t.photo[0].url, pic_image)
            pic_image.onClick {
                PicDetailsUtils.setPicInfo(this@PicDetailsActivity,mPicData, 0, pic_image)
            }
        }
        // An empty count is stored as "0" so that onActivityResult can parse the shown text as a
        // number.
        if (t.comment_count == "") {
            t.comment_count = "0"
            commentCountPic.visibility = View.VISIBLE
            commentCountPic.text = t.comment_count
        } else {
            commentCountPic.visibility = View.VISIBLE
            commentCountPic.text = t.comment_count
        }


        // The like icon reflects isLike; likeResult later flips it locally.
        if (mContentData!!.isLike == 1) {
            goodImg.setImageResource(R.drawable.icon_pic_like_selected)
        } else {
            goodImg.setImageResource(R.drawable.icon_pic_like_unselect)
        }
        goodCount.text = t.post_like

        // With an empty title the body text is still set but hidden. Literal backslash-n pairs
        // become real line breaks either way.
        if(t.post_title == ""){
            content.visibility = View.GONE
            content.text = t.post_content!!.replace("\\n","\n")
        }else{
            content.visibility = View.VISIBLE
            content.text = t.post_content!!.replace("\\n","\n")
        }
        // An "isComment" extra opens the comment list as soon as the post has loaded.
        if(intent.hasExtra("isComment")){
            openComments()
        }
    }

    /**
     * The share button needs this dialog, so sharing only works once the report types have
     * arrived.
     */
    fun initDialog(t: ArrayList<DenouceBean>) {
        mDenuceData = t
        dialog = DenounceDialog(this, R.style.editDialog)
    }


    /**
     * Flips the local like flag and adjusts the counter shown on screen. For example, "12" with
     * isLike 0 becomes "13" with the selected icon. The counter text must be numeric.
     */
    fun likeResult(msg: String) {
        toast(msg)
        if (mContentData!!.isLike == 0) {
            mContentData!!.isLike = 1
            goodCount.text = (goodCount.text.toString().toInt() + 1).toString()
            goodImg.setImageResource(R.drawable.icon_pic_like_selected)

        } else {
            mContentData!!.isLike = 0
            goodCount.text = (goodCount.text.toString().toInt() - 1).toString()
            goodImg.setImageResource(R.drawable.icon_pic_like_unselect)
        }
    }

    /**
     * Same toggle as likeResult, but only the icon changes; there is no counter.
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

    /**
     * Thumbnail height is (screen width − 10dp in px) / 65 × 27 in whole pixels. For example,
     * width 1080 and 10dp = 30px give 1050 / 65 = 16, and 16 × 27 = 432, so the division truncates
     * before the multiply.
     */
    fun adv(t: AdvBean) {
        adv_ll.visibility = View.VISIBLE
        GlideUtils.loadThumbnailImage(this, t.image, adv_image, ScreenUtils.getScreenWidth(this), (ScreenUtils.getScreenWidth(this)-ScreenUtils.dip2px(this,10f))/65*27)
        adv_desc.text = t.title
        adv_ll.onClick {
            // The ad id goes under both "id" and "adv".
            var intent = Intent(this@PicDetailsActivity, ContentDetailsActivity::class.java)
            intent.putExtra("id", t.id)
            intent.putExtra("adv",t.id)
            startActivity(intent)
        }
    }

    /**
     * Builds the recommended list with a header whose "more" link opens MoreActivity with type
     * "recommend".
     */
    fun recommend(t: PageBean) {
        var headview = LayoutInflater.from(this).inflate(R.layout.item_add_head_view, null, false)
        headview.findViewById<TextView>(R.id.headview_txt).text = "推荐"
        headview.findViewById<TextView>(R.id.headview_more).onClick {
            var intent = Intent(this@PicDetailsActivity, MoreActivity::class.java)
            intent.putExtra("type", "recommend")
            startActivity(intent)

        }
        view1.visibility = View.VISIBLE
        var adapter = HotAndRecomendAdapter(this, t.list)
        // Clearing headers first leaves exactly one header, added below.
        adapter.removeAllHeaderView()
        // Disabled so the list scrolls with the outer scroll view instead of on its own.
        mRecommend.isNestedScrollingEnabled = false

        /*RecyclerView设置数据*/
        mRecommend.addItemDecoration(VSpacesItemDecoration())
        mRecommend.layoutManager = LinearLayoutManager(this)
        //设置滚动到顶部
        mRecommend.isFocusable = false
        mRecommend.setHasFixedSize(true)

        adapter.addHeaderView(headview)
        mRecommend.adapter = adapter
        // Routes by item type: "showpic" opens another picture page, "question" opens question
        // details, and anything else opens content details. "adv" items also pass their id under
        // "adv".
        adapter.setOnItemClickListener { adapter, view, position ->
            if(t.list[position].type == "showpic"){
                var intent = Intent(this@PicDetailsActivity, PicDetailsActivity::class.java)
                intent.putExtra("id", t.list[position].id)
                startActivity(intent)
            }else if(t.list[position].type == "question"){
                var intent = Intent(this@PicDetailsActivity, QuestionDetailsActivity::class.java)
                intent.putExtra("id", t.list[position].id)
                startActivity(intent)
            }else{
                var intent = Intent(this@PicDetailsActivity, ContentDetailsActivity::class.java)
                if(t.list[position].type == "adv"){
                    intent.putExtra("adv", t.list[position].id)
                }
                intent.putExtra("id", t.list[position].id)
                startActivity(intent)
            }
        }
    }

    /**
     * Same construction as recommend, for the hot list and with MoreActivity type "hot".
     */
    fun hot(t: PageBean) {
        var headview = LayoutInflater.from(this).inflate(R.layout.item_add_head_view, null, false)
        headview.findViewById<TextView>(R.id.headview_txt).text = "热门"
        headview.findViewById<TextView>(R.id.headview_more).onClick {
            var intent = Intent(this@PicDetailsActivity, MoreActivity::class.java)
            intent.putExtra("type", "hot")
            startActivity(intent)
        }
        view2.visibility = View.VISIBLE
        var adapter = HotAndRecomendAdapter(this, t.list)
        adapter.removeAllHeaderView()
        mHot.isNestedScrollingEnabled = false

        /*RecyclerView设置数据*/
        mHot.addItemDecoration(VSpacesItemDecoration())
        mHot.layoutManager = LinearLayoutManager(this)
        //设置滚动到顶部
        mHot.isFocusable = false
        mHot.setHasFixedSize(true)

        adapter.addHeaderView(headview)
        mHot.adapter = adapter
        adapter.setOnItemClickListener { adapter, view, position ->
            if(t.list[position].type == "showpic"){
                var intent = Intent(this@PicDetailsActivity, PicDetailsActivity::class.java)
                intent.putExtra("id", t.list[position].id)
                startActivity(intent)
            }else if(t.list[position].type == "question"){
                var intent = Intent(this@PicDetailsActivity, QuestionDetailsActivity::class.java)
                intent.putExtra("id", t.list[position].id)
                startActivity(intent)
            }else{
                var intent = Intent(this@PicDetailsActivity, ContentDetailsActivity::class.java)
                if(t.list[position].type == "adv"){
                    intent.putExtra("adv", t.list[position].id)
                }
                intent.putExtra("id", t.list[position].id)
                startActivity(intent)

            }
        }
    }

    /**
     * The label depends only on the exact message text: the follow-success message shows followed,
     * and any other message, errors included, shows the follow prompt.
     */
    fun attainResult(msg: String) {
        toast(msg)
        if(msg!=("关注成功")){
            attain.text = "+ 关注"
        }else{
            attain.text = "已关注"
        }
    }

    /**
     * Opens the full comment list for this post; view_uid is empty if this runs before resultData.
     */
    private fun openComments() {
        val intent = Intent(this ,CommentOneActivity::class.java)
        intent.putExtra("post_id" ,id)
        intent.putExtra("u_id" ,view_uid)
        intent.putExtra("question_id" ,"")
        intent.putExtra("authorType" ,"pic")
        startActivity(intent)
    }

    override fun onClick(v: View?) {
        if(v == comment_content){
            // Opens the comment editor with request code 1001; onActivityResult checks resultCode
            // 1001, not the request code.
            startActivityForResult(Intent(this, PushCommentActivity::class.java)
                    .putExtra("id", id)
                    .putExtra("uid", view_uid).putExtra("parentid", ""), 1001)
        }else if(v == attain){
            presenter.attainUser(this, view_uid)
        }else if (v == goodImg) {
            presenter.likePage(this, id)
        }else if (v == collectImg) {
            presenter.collectPage(this, id)
        }else if(v == head_img){
            var intent = Intent(this, OtherActivity::class.java)
            intent.putExtra("view_uid", view_uid)
            startActivity(intent)
        }else if(v == mComment){
            openComments()
        }else if(v == mShare){
            // The first photo's URL becomes the share image, or null if the post has no photos.
            var imageurl = if (mData.size > 0) mData[0].pic_str else null
            // A null excerpt is replaced with "" because it is passed to ShareDialog with !!.
            if(mContentData?.post_excerpt == null){
                mContentData?.post_excerpt = ""
            }
            // An empty title gets a default share title.
            if(mContentData?.post_title?.isEmpty() == true)
                mContentData!!.post_title = "晒图分享"
            // Nothing opens until both the report dialog and the post details have loaded.
            if(null != dialog && null != mContentData){
                shareDialog = ShareDialog(this, R.style.editDialog, mContentData!!.post_title,
                        mContentData!!.post_excerpt!!, mContentData!!.share_url,imageurl)
                // Hands the report dialog, post id and report types to the share sheet.
                shareDialog!!.setJubaoDialog(dialog!!, mContentData!!.id,mDenuceData)
                shareDialog!!.show()
            }
        }else if(v == hotBtn){
            hotBtn.setBackgroundResource(R.drawable.shape_round_search)
            newBtn.setBackgroundResource(0)
            // The highlight always moves, but the fragment is only switched when hot is not
            // already shown.
            if (currentFragment != hotFragment) {
                currentFragment = hotFragment
                mDelegate.showHideFragment(currentFragment)
            }
        }else if(v == newBtn){
            // Moves the highlight to the new button and shows newFragment.
            newBtn.setBackgroundResource(R.drawable.shape_round_search)
            hotBtn.setBackgroundResource(0)
            if (currentFragment != newBtn) {
                currentFragment = newFragment
                mDelegate.showHideFragment(currentFragment)
            }
        }
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result code of 1001 means a comment was posted: the visible list reloads and the
        // counter goes up by one, for example "5" to "6".
        if(resultCode == 1001){
            (currentFragment  as CommentFragment).initData()
            commentCountPic.text = (commentCountPic.text.toString().toInt() + 1).toString()
        }else{
            // Otherwise the result goes to a comment's report dialog if it is showing. Failing
            // that, it goes to the share sheet if the post's report dialog is not showing, and
            // last to that report dialog. Any exception is swallowed.
            try {
                // a comment's report sheet, opened from the comment list, takes its own photo picks
                val report = (currentFragment as CommentFragment).dialog
                if (report?.isShowing == true) {
                    report.onActivityResult(requestCode, resultCode, data)
                } else if (shareDialog != null && dialog?.isShowing != true) {
                    shareDialog!!.tencentOnActivityResult(requestCode, resultCode, data)
                    // Cleared so a later result is not handed to a finished share sheet.
                    shareDialog = null
                } else if (dialog != null) {
                    dialog!!.onActivityResult(requestCode, resultCode, data)
                }
            }catch (e: Exception){

            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results go to the visible comment's report dialog if it is showing, otherwise
        // to this post's report dialog; they are dropped if neither exists.
        val report = (currentFragment as CommentFragment).dialog
        (if (report?.isShowing == true) report else dialog)?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
