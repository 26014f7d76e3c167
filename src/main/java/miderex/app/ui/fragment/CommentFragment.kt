/*
 * Shows one list of comments, answers or scores and handles taps on its rows. initView copies the
 * fragment arguments (type, qid, authorId, self) into fields; initData then picks one presenter
 * request from them. The presenter calls back into showComment, deleteResult, commonLikeResult,
 * bestResult and initDialog. showComment stores the list in mAnswerData and builds the adapter,
 * and every row action afterwards indexes that list by adapter position. So initView must run
 * before initData, and row callbacks rely on showComment having run.
 */
package miderex.app.ui.fragment

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import miderex.app.R
import miderex.app.common.BaseFragment
import miderex.app.common.BasePreference
import miderex.app.data.bean.AnswerBean
import miderex.app.data.bean.DenouceBean
import miderex.app.ext.toast
import miderex.app.mvp.impls.CommentPresenter
import miderex.app.ui.activity.CommentOneActivity
import miderex.app.ui.activity.OtherActivity
import miderex.app.ui.activity.PushCommentActivity
import miderex.app.ui.activity.QuestionDetailsActivity
import miderex.app.ui.adapter.CommentAdapter
import miderex.app.utils.DenounceDialog
import miderex.app.utils.ShareDialog
import miderex.app.utils.SignUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import kotlinx.android.synthetic.main.fragment_recycle.*
import kotlinx.android.synthetic.main.item_new_comment.*

/**
 * Comment list: own posts/answers/scores or the new/hot comments of a post, cigar or answer.
 */
class CommentFragment : BaseFragment<CommentPresenter>(), BaseQuickAdapter.OnItemChildClickListener {
    // Assigned only in showComment, so delete and commonLikeResult need a list to have been shown
    // first.
    private lateinit var adapter: CommentAdapter
    private var type = ""
    // Id of the post, cigar or question the list belongs to; it is forwarded as the parent id when
    // replying or opening a thread.
    private var qid = ""
    // Most recent list passed to showComment; click positions and result callbacks index its list
    // directly.
    var mAnswerData: AnswerBean? = null
    // Used as a content kind rather than a user id: "cigar", "answer", "post" or any other value,
    // which initData treats as the picture list.
    private var authorId = ""
    var dialog: DenounceDialog? = null
    private var shareDialog: ShareDialog? = null
    // Text of the row whose settings button was tapped last; initDialog hands it to the share
    // dialog.
    var copyText = ""
    var self: Boolean = false
    private lateinit var builder: AlertDialog.Builder


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recycle, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }


    fun initView() {
        // The string keys are read without defaults, so the fragment must be created with
        // arguments that contain them.
        self = arguments!!.getBoolean("self", false)
        type = arguments!!.getString("type")
        qid = arguments!!.getString("qid")
        authorId = arguments!!.getString("authorId")
        // Refresh and load-more are switched off; the list only reloads through initData.
        mRefresh.setEnableRefresh(false)
        mRefresh.setEnableLoadmore(false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Both hiding and showing re-read the arguments and reload; any exception, such as views
        // not yet bound, is swallowed.
        try {
            initView()
            initData()
        } catch (e: Exception) {
        }
    }

    fun initData() {
        /**
         * 判断内容类型
         */
        if (authorId == "cigar") {
            // An empty question_id means the top-level list for qid; otherwise the replies under
            // the comment with that id are loaded, and type "comment" then loads nothing.
            if (arguments!!.getString("question_id") == "") {
                when (type) {
                    "comment" -> presenter.myScore(this)
                    "new" -> presenter.cigarComment(this, qid, "new")
                    else -> presenter.cigarComment(this, qid, "hot")

                }
            } else {
                // Example: authorId "cigar", question_id "42", type "hot" gives cigarChild(this,
                // "42", "hot").
                when (type) {
                    "comment" -> {

                    }
                    "new" -> presenter.cigarChild(this, arguments!!.getString("question_id"), "new")
                    else -> presenter.cigarChild(this, arguments!!.getString("question_id"), "hot")

                }

            }

        } else if (authorId == "answer") {
            if (arguments!!.getString("question_id") == "") {
                when (type) {
                    "comment" -> presenter.myAnswer(this)
                    "new" -> presenter.answerList(this, qid, "new")
                    else -> presenter.answerList(this, qid, "hot")

                }
            } else {
                when (type) {
                    "comment" -> {

                    }
                    "new" -> presenter.answerChild(this, arguments!!.getString("question_id"), "new")
                    else -> presenter.answerChild(this, arguments!!.getString("question_id"), "hot")

                }

            }

        } else {
            if (arguments!!.getString("question_id") == "") {
                when (type) {
                    "comment" ->
                        if (authorId == "post") presenter.myPost(this) else presenter.myPic(this)
                    "new" -> presenter.commentNew(this, qid)
                    else -> presenter.commentHot(this, qid)

                }
            } else {
                when (type) {
                    "comment" -> {

                    }
                    "new" -> presenter.childComment(this, arguments!!.getString("question_id"), "new")
                    else -> presenter.childComment(this, arguments!!.getString("question_id"), "hot")

                }

            }


        }
    }

    fun showComment(t: AnswerBean) {
        //判断有没有最佳
        var bestFlag = false
        // Stops at the first row whose isbest is "1"; one best answer is enough to set the flag.
        for (i in 0 until t.list.size) {
            if (t.list[i].isbest == "1") {
                bestFlag = true
                break
            }
        }
        /**
         * 判断列表类型
         */
        var author = ""
        var kind = ""
        // The adapter gets kind "answer" only for a top-level answer list that has no best answer
        // yet. Example: authorId "answer", question_id "" and no isbest "1" gives kind "answer"
        // plus the optional author argument. A list that already has a best answer falls back to
        // "post".
        if (authorId == "answer" && arguments!!.getString("question_id") == "" && !bestFlag) {
            kind = "answer"
            try {
                author = arguments!!.getString("author")
            } catch (e: Exception) {

            }
        } else {
            if (authorId == "cigar") kind = "cigar" else kind = "post"
        }
        mAnswerData = t
        // A new adapter is built on every delivery, so each reload replaces the whole list.
        adapter = CommentAdapter(activity!!, R.layout.item_new_comment, t.list, true, kind, author, self)
        adapter.removeAllHeaderView()
        mRecycleView.isNestedScrollingEnabled = false
        mRecycleView.layoutManager = LinearLayoutManager(activity)
        mRecycleView.isFocusable = false
        mRecycleView.setHasFixedSize(true)
        mRecycleView.adapter = adapter
        adapter.onItemChildClickListener = this
        // The host question page also receives the list when it is a QuestionDetailsActivity.
        if (activity is QuestionDetailsActivity) {
            (activity as QuestionDetailsActivity).openComments(t.list)
        }

    }

    fun deleteResult(t: String) {
        Toast.makeText(activity, t, Toast.LENGTH_SHORT).show()
        try {
            // The share dialog is null if initDialog never ran; that failure is ignored.
            shareDialog!!.dismiss()
        } catch (e: Exception) {
        }
    }

    fun delete(position: Int, authorId: String) {
        builder = AlertDialog.Builder(activity)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage("删除后不可恢复，确定删除？")
                .setPositiveButton("确定") { dialog: DialogInterface, i: Int ->
                    presenter.delete(this, mAnswerData!!.list[position].id, authorId)
                    // Removing the row shifts later positions down, and the adapter is refreshed
                    // so clicks match the new indices.
                    mAnswerData!!.list.removeAt(position)
                    adapter.notifyDataSetChanged()
                    dialog.dismiss()
                }
                .setNegativeButton("取消", DismissDialogClickListener)
        builder.create().show()

    }

    fun commonLikeResult(msg: String, position: Int) {
        activity!!.toast(msg)
        // The direction is chosen by the message text: only these two messages count as a like.
        // Example: like_num "5" with "点赞成功" becomes isLike 1 and "6"; any other message becomes
        // isLike 0 and "4".
        if (msg == "赞好啦！" || msg == "点赞成功") {
            mAnswerData!!.list[position].isLike = 1
            // like_num is held as a string and must parse as an integer here.
            mAnswerData!!.list[position].like_num = (mAnswerData!!.list[position].like_num.toInt() + 1).toString()
        } else {
            mAnswerData!!.list[position].isLike = 0
            mAnswerData!!.list[position].like_num = (mAnswerData!!.list[position].like_num.toInt() - 1).toString()
        }
        adapter.notifyDataSetChanged()
    }

    fun bestResult() {
        (activity as QuestionDetailsActivity).presenter.answerList(activity as QuestionDetailsActivity, qid, "")
    }

    fun initDialog(t: ArrayList<DenouceBean>, position: Int) {
        dialog = DenounceDialog(activity!!, R.style.editDialog)
        shareDialog = ShareDialog(activity!!, R.style.editDialog, "", "", "", null, copyText)
        // the comment's id stays local: qid is the post's or question's id that the list and replies use
        val id = mAnswerData!!.list[position].id
        // current is true when the signed-in uid matches the comment's uid or when the user type
        // counts as admin, and it is passed to the report setup.
        val current = BasePreference.uid == mAnswerData!!.list[position].uid || SignUtils.isAdmin(BasePreference.userType)
        // Cigar and answer lists pass their own kind; other lists pass the authorType argument
        // instead.
        if (authorId == "cigar" || authorId == "answer") {
            shareDialog!!.setJubaoDialog(dialog!!, id, t, current, this, position, authorId)
        } else {
            shareDialog!!.setJubaoDialog(dialog!!, id, t, current, this, position, arguments!!.getString("authorType"))
        }
        shareDialog!!.show()

    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Row views are matched by the ids of the synthetic views from the item layout.
        when (view?.id) {
            // The like request goes to the endpoint for the list's kind and carries the position,
            // so commonLikeResult can update that row.
            icon_count.id ->
                if (authorId == "answer") {
                    presenter.answerLike(this, mAnswerData!!.list[position].id, position)
                } else if (authorId == "cigar") {
                    presenter.cigarLike(this, mAnswerData!!.list[position].id, position)
                } else {
                    presenter.commentLike(this, mAnswerData!!.list[position].id, position)
                }
            item_head_img.id -> {
                val intent = Intent(activity, OtherActivity::class.java)
                intent.putExtra("view_uid", mAnswerData!!.list[position].uid)
                startActivity(intent)
            }
            // Opens the reply editor for the current post, using the tapped comment as parentid,
            // with request code 1001.
            replay.id -> {
                val intent = Intent(activity, PushCommentActivity::class.java)
                intent.putExtra("id", qid)
                intent.putExtra("uid", authorId)

                intent.putExtra("parentid", mAnswerData!!.list[position].id)
                startActivityForResult(intent, 1001)

            }
            // Opens the reply thread of the tapped comment and passes the row bean; authorType is
            // added only when it is present.
            item_replay.id -> {
                val intent = Intent(activity, CommentOneActivity::class.java)
                intent.putExtra("post_id", qid)
                intent.putExtra("u_id", authorId)
                intent.putExtra("question_id", mAnswerData!!.list[position].id)
                intent.putExtra("Bean", mAnswerData!!.list[position])
                try {
                    intent.putExtra("authorType", arguments!!.getString("authorType"))
                } catch (e: Exception) {

                }
                startActivity(intent)
            }
            item_setting.id -> {
                //举报
                presenter.denounceList(this, position)
                copyText = mAnswerData!!.list[position].content


            }
            //最佳答案按钮
            confirm.id ->
                presenter.doBest(this, mAnswerData!!.list[position].id)
            // Passes the list's kind, not a user id, to the confirmation dialog.
            mDeleteTxt.id -> delete(position, authorId = authorId)

        }
    }

}
