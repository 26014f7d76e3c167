/*
 * Shows a comment screen with two switchable comment lists, "new" and "hot", each a
 * CommentFragment built from the same intent extras (post id, author id, optional question id,
 * author type) and differing only in its "type" argument. When a question id is passed, one
 * AnswerData taken from the "Bean" extra is shown above the lists as a header row with its reply
 * count. Tapping the input area opens PushCommentActivity with request code 1001. A result code of
 * 1001 makes the visible fragment reload through initData, and other results, like permission
 * results, are passed on to the dialog.
 */
package miderex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View

import miderex.app.R
import miderex.app.common.BaseActivity
import miderex.app.data.bean.AnswerData
import miderex.app.mvp.impls.CommentOnePresenter
import miderex.app.ui.adapter.CommentAdapter
import miderex.app.ui.fragment.CommentFragment
import miderex.app.utils.DenounceDialog

import kotlinx.android.synthetic.main.activity_comment_details.*

import me.yokeyword.fragmentation.ISupportFragment

import org.jetbrains.anko.sdk25.coroutines.onClick

class CommentOneActivity : BaseActivity<CommentOnePresenter>() {

    private lateinit var adapter: CommentAdapter
    private lateinit var currentFragment: ISupportFragment
    private var dialog: DenounceDialog? = null
    var id: String = ""
    var uid: String = ""

    private var newFragment = CommentFragment()
    private var hotFragment = CommentFragment()

    /**
     * Stays empty unless the "question_id" extra is present. When empty, no header answer is shown
     * and an empty parent id is sent to PushCommentActivity.
     */
    private var question_id = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment_details)
        id = intent.getStringExtra("post_id")
        uid = intent.getStringExtra("u_id")

        initView()
    }

    fun initView() {
        mCloseBtn.onClick { finish() }
        commentTitle.text = "评论"
        if (intent.hasExtra("question_id")) {
            question_id = intent.getStringExtra("question_id")
        }
        // Casting the "Bean" extra or reading its fields can throw. The exception is only logged,
        // so both comment lists still load below.
        try {
            if (question_id != "") {
                commentTitle.text = "评论详情"
                answer_ly.visibility = View.VISIBLE
                var list = arrayListOf<AnswerData>()
                var data = intent.extras.get("Bean") as AnswerData
                data.parentid = "-1"
                list.add(data)
                replay_count.visibility = View.VISIBLE
                // The header list always holds exactly this one item, so list[0] is the answer
                // taken from the extra.
                replay_count.text = list[0].comment_num + "条回复"
                adapter = CommentAdapter(this, R.layout.item_new_comment, list,true)
                // Turning off nested scrolling lets the one-row header scroll with the page
                // instead of on its own.
                answer_ly.isNestedScrollingEnabled = false
                answer_ly.layoutManager = LinearLayoutManager(this)
                answer_ly.isFocusable = false
                answer_ly.setHasFixedSize(true)
                answer_ly.adapter = adapter
            }
        }catch (e:Exception){
            Log.e("dev_user",e.message)
        }

        val bundle = Bundle()
        bundle.putString("type", "new")
        bundle.putString("qid", id)
        bundle.putString("authorId", uid)
        bundle.putString("question_id", question_id)
        bundle.putString("authorType",intent.getStringExtra("authorType"))
        newFragment.arguments = bundle
        val hotBundle = Bundle()
        hotBundle.putString("type", "hot")
        hotBundle.putString("qid", id)
        hotBundle.putString("authorId", uid)
        hotBundle.putString("question_id", question_id)
        hotBundle.putString("authorType", intent.getStringExtra("authorType"))
        hotFragment.arguments = hotBundle

        newBtn.setBackgroundResource(R.drawable.shape_round_search)
        hotBtn.setBackgroundResource(0)

        // Both fragments are added to mComments up front, with index 0 (newFragment) as the one
        // shown. currentFragment is then set to match the visible fragment, so the button handlers
        // can compare against it.
        mDelegate.loadMultipleRootFragment(R.id.mComments, 0, newFragment,hotFragment)
        currentFragment = newFragment
        mDelegate.showHideFragment(currentFragment)

        // The highlight moves at once, but the fragment switch is skipped when the hot list is
        // already the current one.
        hotBtn.onClick {
            hotBtn.setBackgroundResource(R.drawable.shape_round_search)
            newBtn.setBackgroundResource(0)
            if (currentFragment != hotFragment) {
                currentFragment = hotFragment
                mDelegate.showHideFragment(currentFragment)
            }
        }
        newBtn.onClick {
            newBtn.setBackgroundResource(R.drawable.shape_round_search)
            hotBtn.setBackgroundResource(0)
            if (currentFragment != newBtn) {
                currentFragment = newFragment
                mDelegate.showHideFragment(currentFragment)
            }
        }

        comment_content.onClick {
            var intent = Intent(this@CommentOneActivity, PushCommentActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("uid", uid)
            // The question id doubles as the parent id of the new comment. It is empty when the
            // comment is on the post itself.
            intent.putExtra("parentid", question_id)
            intent.putExtra("authorType", getIntent().getStringExtra("authorType"))
            startActivityForResult(intent, 1001)
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results go to the comments' showing report sheet, as its photos do
        val report = (currentFragment as CommentFragment).dialog
        (if (report?.isShowing == true) report else dialog)?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any exception thrown while handling the result, including a failed fragment cast, is
        // caught and ignored.
        try {
            // This compares the result code, not the request code, so the reload only happens when
            // the launched screen returns 1001.
            if (resultCode == 1001) {
                (currentFragment as CommentFragment).initData()
            } else if ((currentFragment as CommentFragment).dialog?.isShowing == true) {
                // a comment's report sheet, opened from the thread, takes its own photo picks
                (currentFragment as CommentFragment).dialog!!.onActivityResult(requestCode, resultCode, data)
            } else {
                dialog?.onActivityResult(requestCode, resultCode, data)
            }
        }catch (e:Exception){

        }


    }

}
