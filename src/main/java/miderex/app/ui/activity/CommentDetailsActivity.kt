/*
 * Shows a comment thread and lets the user post replies, like entries and report them, in one of
 * two modes chosen by whether the launch intent carries "headImg". With "headImg", the answers for
 * "qid" are loaded under a "最热" header and their child clicks are handled. Without it, the tapped
 * comment is rebuilt as a header from intent extras and its replies are loaded. The presenter
 * fetches data and calls back into showComment, initDialog, commentReplayResult and
 * commonLikeResult, which update mAnswerData and the shared mData list the adapter renders. The
 * reply target is reset on each touch down and read when the keyboard's send action fires.
 */
package miderex.app.ui.activity

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import miderex.app.R
import miderex.app.common.BaseActivity
import miderex.app.common.BasePreference
import miderex.app.data.bean.AnswerBean
import miderex.app.data.bean.AnswerData
import miderex.app.data.bean.DenouceBean
import miderex.app.ext.toast
import miderex.app.mvp.impls.CommentDetailsPresenter
import miderex.app.ui.adapter.CommentAdapter
import miderex.app.utils.DenounceDialog
import miderex.app.utils.GlideUtils
import miderex.app.utils.Utils
import miderex.app.widght.RoundAngleImageView

import com.chad.library.adapter.base.BaseQuickAdapter

import kotlinx.android.synthetic.main.activity_comment_details.*

import org.jetbrains.anko.sdk25.coroutines.onClick

class CommentDetailsActivity :BaseActivity<CommentDetailsPresenter>(),BaseQuickAdapter.OnItemChildClickListener {
    /**
     * Sent as the parent of a reply in "headImg" mode; the code here only ever sets it to "0".
     */
    private var parentId = "0"
    private lateinit var adapter: CommentAdapter
    /**
     * The same list instance is handed to the adapter, so it is refilled in place rather than
     * replaced.
     */
    private val mData = ArrayList<AnswerData>()
    private var mDenuceData= ArrayList<DenouceBean>()
    private lateinit var dialog : DenounceDialog
    /**
     * Holds the last loaded response; the click and like handlers index its list by adapter
     * position, so they assume a load has already finished.
     */
    private var mAnswerData : AnswerBean? = null

    /**
     * The reply target used in "headImg" mode; both stay empty until the first touch down fills
     * them from the intent.
     */
    private var reCommentUId = ""
    private var reCommentId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment_details)
        initView()
        // Fetches report reasons; the presenter hands them to initDialog, which creates dialog, so
        // dialog is unset until that call returns.
        presenter.denounceList(this)
    }

    fun initView() {
        findViewById<ImageView>(R.id.mCloseBtn).onClick { finish() }
        // The last argument tells the adapter which of the two modes it renders.
        adapter = CommentAdapter(this,R.layout.item_comment,mData,intent.hasExtra("headImg"))
        mRecycleView.layoutManager = LinearLayoutManager(this)
        mRecycleView.isFocusable = false
        mRecycleView.setHasFixedSize(true)
        mRecycleView.adapter = adapter
        // Only the IME send action is consumed by returning true; other actions return false so
        // default handling continues.
        comment_content.setOnEditorActionListener{ _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND){
                // Without "headImg", the reply goes to post_id with the current user's uid and qid
                // as parent; with it, the stored reCommentId, reCommentUId and parentId are sent.
                if (!intent.hasExtra("headImg"))presenter.commentReplay(this, findViewById<TextView>(R.id.comment_content).text.toString(),intent.getStringExtra("post_id"), BasePreference.uid,intent.getStringExtra("qid"))
                else presenter.commentReplay(this, findViewById<TextView>(R.id.comment_content).text.toString(), reCommentId,reCommentUId,parentId)

                Utils.hideKeyboard(findViewById<ImageView>(R.id.mCloseBtn) )
                true
            } else
                false
        }
        if (intent.hasExtra("headImg")){
            val head= LayoutInflater.from(this).inflate(R.layout.head_comment, null, false)
            val text=head.findViewById<TextView>(R.id.mText)
            text.text="最热"
            adapter.addHeaderView(head)
            adapter.setOnItemChildClickListener(this)
            presenter.answerList(this,intent.getStringExtra("qid"))
        }else{
            val head= LayoutInflater.from(this).inflate(R.layout.item_comment, null, false)
            val headimg=intent.getStringExtra("userImg")
            val head_img=head.findViewById<RoundAngleImageView>(R.id.item_head_img)
            GlideUtils.loadNormalImage(this,headimg,head_img)
            val nickname=head.findViewById<TextView>(R.id.item_nickname)
            nickname.text=(intent.getStringExtra("username"))
            var  drawable: Drawable
            // An isLike of 0, or a missing extra, picks the unselected icon; any other value picks
            // the selected one.
            if (intent.getIntExtra("isLike",0)==0) {
                drawable = resources.getDrawable(R.drawable.xj_article_comment_good_nor)
            }else{
                drawable = resources.getDrawable(R.drawable.xj_article_comment_good_sel)
            }
            // setCompoundDrawables uses the drawable's bounds as they are, so they are set to its
            // minimum size first or the icon would not show.
            drawable!!.setBounds(0, 0, drawable!!.getMinimumWidth(),drawable!!.getMinimumHeight())

            val likeCount = head.findViewById<TextView>(R.id.likeCount);
            likeCount.setCompoundDrawables(drawable,null,null,null)
            head.findViewById<TextView>(R.id.likeCount).text=intent.getStringExtra("likeNum")

            val  reportIcon =head.findViewById<ImageView>(R.id.jubao);
            // INVISIBLE hides the report button while keeping its space in the row.
            reportIcon.visibility=View.INVISIBLE

            head.findViewById<TextView>(R.id.content).text=intent.getStringExtra("content")
            head.findViewById<RelativeLayout>(R.id.re_rl).visibility=View.GONE
            head.findViewById<View>(R.id.mA).visibility=View.VISIBLE
            adapter.addHeaderView(head)
            // The "answer" extra decides whether replies are fetched as child answers or child
            // comments of qid.
            if (intent.hasExtra("answer"))  presenter.childAnswer(this,intent.getStringExtra("qid"))
            else presenter.childComment(this,intent.getStringExtra("qid"))
            findViewById<TextView>(R.id.comment_content).hint="回复 "+intent.getStringExtra("username")
        }
    }

    /**
     * Stores the report reasons and creates the dialog; permission and activity results are
     * forwarded to it, so they need this to have run.
     */
    fun initDialog(t : ArrayList<DenouceBean> ) {
        mDenuceData=t
        dialog = DenounceDialog(this, R.style.editDialog)
    }

    fun showComment(t : AnswerBean) {
        mAnswerData = t
        // Clearing and refilling in place keeps the adapter's reference valid before it is
        // notified.
        mData.clear()
        mData.addAll(t.list)
        adapter.notifyDataSetChanged()
    }

    /**
     * After a reply succeeds, the input is emptied and the list reloaded; the mode without
     * "headImg" always reloads through childComment.
     */
    fun commentReplayResult() {
        findViewById<TextView>(R.id.comment_content).text = ""
        if(intent.hasExtra("headImg"))presenter.answerList(this,intent.getStringExtra("qid"))
        else presenter.childComment(this,intent.getStringExtra("qid"))
    }

    /**
     * A msg equal to "赞好啦！" counts as a like: isLike becomes 1 and like_num rises, e.g. "5" to
     * "6". Any other message is treated as an unlike, setting isLike to 0 and "5" to "4". like_num
     * must parse as an integer.
     */
    fun commonLikeResult(msg : String,position : Int) {
        toast(msg)
        if (msg != "赞好啦！"){
            mAnswerData!!.list[position].isLike = 0
            mAnswerData!!.list[position].like_num = (mAnswerData!!.list[position].like_num.toInt() -1).toString()
        }else {
            mAnswerData!!.list[position].isLike = 1
            mAnswerData!!.list[position].like_num = (mAnswerData!!.list[position].like_num.toInt() +1).toString()
        }
        adapter.notifyDataSetChanged()
    }


    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Each case compares the clicked view's id with the id of a view looked up in this layout,
        // matching the report, like and load-more buttons.
        when(view?.id){
            findViewById<ImageView>(R.id.jubao).id->{
                if (!dialog.isShowing) {
                    dialog.show()
                    dialog.setData(mDenuceData, mAnswerData!!.list[position].id)
                }
            }
            findViewById<TextView>(R.id.likeCount).id->{
                presenter.commentLike(this,mAnswerData!!.list[position].id,position)
            }
            // Opens another instance of this activity without "headImg", passing the tapped
            // entry's id as qid, this thread's qid as post_id and its author, like state and text
            // for the header.
            findViewById<TextView>(R.id.loadMore).id->{
                val intent = Intent(this, CommentDetailsActivity::class.java)
                intent.putExtra("qid",mAnswerData!!.list[position].id)
                intent.putExtra("post_id",getIntent().getStringExtra("qid"))
                intent.putExtra("username",mAnswerData!!.list[position].auth_info?.user_nicename)
                intent.putExtra("userImg",mAnswerData!!.list[position].auth_info?.avatar)
                intent.putExtra("isLike",mAnswerData!!.list[position].isLike)
                intent.putExtra("likeNum",mAnswerData!!.list[position].like_num)
                intent.putExtra("content",mAnswerData!!.list[position].content)
                startActivity(intent)
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Scroll events pass straight through, and only a touch down resets state; every event
        // still reaches the superclass.
        if (ev == null || ev.action != MotionEvent.ACTION_SCROLL) {
            // A touch outside the keyboard closes it and resets the reply target
            if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
                // While a view has focus, the keyboard is hidden and the reply target goes back to
                // the thread itself. reCommentId becomes qid, reCommentUId becomes the intent's
                // uid when given, and the hint is restored to suit the mode.
                if (this.currentFocus?.windowToken != null) {
                    Utils.hideKeyboard(findViewById<TextView>(R.id.comment_content) )
                    reCommentId = intent.getStringExtra("qid")
                    if (intent.hasExtra("uid")) reCommentUId = intent.getStringExtra("uid")
                    if (intent.hasExtra("headImg")){
                        parentId = "0"
                        findViewById<TextView>(R.id.comment_content).hint = "写评论" }else
                        findViewById<TextView>(R.id.comment_content).hint="回复 "+intent.getStringExtra("username")
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Forwarded so the report dialog can finish its permission flow.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        dialog.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Forwarded so the report dialog receives activity results as well.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        dialog.onActivityResult(requestCode, resultCode, data)
    }
}
