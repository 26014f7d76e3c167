/*
 * Shows one of the current user's lists (followed users, picture posts, articles, questions or
 * favourites) in a single refreshable RecyclerView, chosen by the "type" intent extra. onCreate
 * reads the type, initView wires the matching adapter, toolbar and delete mode, and initData asks
 * MyQuestPresenter for the page held in page. Results come back into the list through the public
 * dataResult, attainList and deleteResult methods. Refresh, load-more, item selection and deletion
 * all share page, mData, attainData and deleteArray, so each step resets or extends that state
 * before the next request.
 */
package miderex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import miderex.app.R
import miderex.app.common.BaseActivity
import miderex.app.data.bean.AttainUserBean
import miderex.app.data.bean.ListData
import miderex.app.data.bean.PageBean
import miderex.app.decoration.VSpacesItemDecoration
import miderex.app.ext.toast
import miderex.app.mvp.impls.MyQuestPresenter
import miderex.app.ui.adapter.AttainUserAdapter
import miderex.app.ui.adapter.MainAdapter
import miderex.app.utils.GlideUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.activity_recycle.*

import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * 我的关注、晒图、文章、问题和收藏列表页面
 */
class MyQuestionActivity : BaseActivity<MyQuestPresenter>(), OnRefreshLoadmoreListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * Assigned in initView for every type except "attain", which uses attainAdapter instead.
     */
    lateinit var adapter: MainAdapter
    /**
     * Assigned only in the "attain" branch of initView.
     */
    private lateinit var  attainAdapter: AttainUserAdapter
    /**
     * Delete-mode flag, flipped by the toolbar's right text and by deleteBtn, and passed to the
     * adapter through setIsDelete.
     */
    private var isDelete = false
    /**
     * Page number sent to the presenter, starting at 1; refresh and deleteResult reset it to 1,
     * and load-more increments it.
     */
    var page: Int = 1
    /**
     * Backing list for adapter; dataResult clears it when page is 1 and appends to it otherwise.
     */
    var mData: ArrayList<ListData> = ArrayList()
    /**
     * Ids ticked in delete mode; a second tap on the same item removes its id, so each id appears
     * at most once.
     */
    private val deleteArray = ArrayList<String>()
    private var type: String = ""            //post代表文章 quest代表问题 collect代表收藏 pic代表晒图, attain代表关注
    private var attainData:ArrayList<AttainUserBean> = arrayListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recycle)
        // Must be set before initView and initData, since both branch on it.
        type = intent.getStringExtra("type")
        initView()
        initData()
    }

    private fun initView() {
        // Shown by default; the "attain" and "collect" branches hide it again, so only those two
        // lists lack the delete toggle.
        right_txt.visibility = View.VISIBLE
        when (type) {
            "attain" -> {
                center_txt.text = "我的关注"
                attainAdapter = AttainUserAdapter(this, R.layout.item_user, attainData)
                right_txt.visibility = View.GONE
                mRecycleView.adapter = attainAdapter
                attainAdapter.setOnItemChildClickListener(this)
                attainAdapter.onItemClickListener = this
            }
            "pic" -> {
                center_txt.text = "我的晒图"
               adapter = MainAdapter(this, mData)
                mRecycleView.adapter = adapter

                adapter.setOnItemChildClickListener(this)
                adapter.onItemClickListener = this
            }

            "post" -> {
                center_txt.text = "我的文章"
               adapter = MainAdapter(this, mData)
                mRecycleView.adapter = adapter
                adapter.setOnItemChildClickListener(this)
                adapter.onItemClickListener = this
            }
            "quest" -> {
                center_txt.text = "我的问题"
                // Only the question list passes the extra false, true arguments to MainAdapter.
                adapter = MainAdapter(this, mData, false, true)
                mRecycleView.adapter = adapter
                adapter.setOnItemChildClickListener(this)
                adapter.onItemClickListener = this
            }
            "collect" -> {
                center_txt.text = "我的收藏"
                adapter = MainAdapter(this, mData)
                right_txt.visibility = View.GONE
                mRecycleView.addItemDecoration(VSpacesItemDecoration())
                mRecycleView.adapter = adapter
                adapter.setOnItemChildClickListener(this)
                adapter.onItemClickListener = this
            }
        }

        left_img.setImageResource(R.drawable.xj_nav_back_black)
        left_img.onClick {
            this@MyQuestionActivity.finish()
        }
        right_txt.text = "删除"
        // Toggles delete mode: the adapter redraws its rows with the new flag, and deleteBtn is
        // visible only while the mode is on.
        right_txt.onClick {
            isDelete = !isDelete
            adapter.setIsDelete(isDelete)
            adapter.notifyDataSetChanged()
            if (isDelete) {
                deleteBtn.visibility = View.VISIBLE
            } else {
                deleteBtn.visibility = View.GONE
            }
        }

        mRecycleView.layoutManager = LinearLayoutManager(this)
        mRecycleView.isFocusable = false
        mRecycleView.setHasFixedSize(true)
        mRecycleView.addItemDecoration(VSpacesItemDecoration())
        // The activity itself handles both pull-to-refresh and load-more.
        mRefresh.setOnRefreshLoadmoreListener(this)

        // Joins the ticked ids and sends them to presenter.deleteQuest; if nothing is ticked it
        // only shows a toast.
        deleteBtn.onClick {
            val length = deleteArray.size
            if (length <= 0) {
                toast("先选择要删除的内容")
                return@onClick
            }
            // Each id is followed by a comma, so ids "a" and "b" give "a,b,".
            var deleteStr = ""
            for ( i in 0 until length){
                deleteStr = "$deleteStr${deleteArray[i]},"
            }
            // deleteBtn is only visible while isDelete is true, so this flip turns delete mode off
            // and hides the button before the request is sent.
            isDelete = !isDelete
            adapter.setIsDelete(isDelete)
            adapter.notifyDataSetChanged()
            if (isDelete) {
                deleteBtn.visibility = View.VISIBLE
            } else {
                deleteBtn.visibility = View.GONE
            }
            presenter.deleteQuest(this@MyQuestionActivity, deleteStr)

        }
    }

    private fun initData() {
        showLoading()
        // Calls the presenter method for the current type, always with the current page, after
        // showing the loading indicator.
        when (type) {
            "attain" -> presenter.myAttain(this, page)
            "pic" -> presenter.myPic(this, page)
            "post" -> presenter.myPost(this, page)
            "quest" -> presenter.myQuest(this, page)
            "collect" -> presenter.myCollect(this, page)
        }
    }

    /**
     * 删除后的结果，重新加载第一页
     */
    fun deleteResult() {
        // Restarts paging after a deletion: clearing mData and redrawing empties the list at once,
        // and the page-1 result then refills it through dataResult.
        page = 1
        mData.clear()
        adapter.notifyDataSetChanged()
        when (type) {
            "pic" -> presenter.myPic(this, page)

            "post" -> presenter.myPost(this, page)
            "quest" -> presenter.myQuest(this, page)
            "collect" -> presenter.myCollect(this, page)
            "attain"-> presenter.myAttain(this, page)
        }
    }

    /**
     * Appends the received users to attainData, which the click handlers index by position, while
     * the adapter is handed only this batch through setData.
     */
    fun attainList(t:ArrayList<AttainUserBean>){
        attainData.addAll(t)
        attainAdapter.setData(t)
        attainAdapter.notifyDataSetChanged()
    }

    /**
     * For page 1 the list is cleared first, so a refresh replaces the rows; later pages append,
     * e.g. 10 more items on page 2 give 20 rows.
     */
    fun dataResult(t: PageBean) {
        if (page == 1) {
            mData.clear()
        }
        mData.addAll(t.list)
        adapter.setData(mData)
        adapter.notifyDataSetChanged()
    }

    //点击item的子控件：选择要删除的内容或发送私信
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        //如果当前类型是收藏或问题 那么当点击选择框之后切换选择框的选中状态
        if ((type == "collect" || type == "quest") && when (view?.id) {
                    findViewById<ImageView>(R.id.mSelect).id -> true
                    else -> false
                }) {
            // For "collect" and "quest", a tap on the mSelect box flips the item's isSelect and
            // toggles its id in deleteArray, so ticking and then unticking leaves deleteArray
            // unchanged. The box is matched by comparing the clicked view's id with the id of the
            // view found for R.id.mSelect.
            mData[position].isSelect = !mData[position].isSelect
            if (deleteArray.contains(mData[position].id)) {
                deleteArray.remove(mData[position].id)
            } else {
                deleteArray.add(mData[position].id)
            }
            adapter?.notifyDataSetChanged()
        }

        // The same toggle for articles, keyed on post_mSelect.
        if (type=="post"&&when(view?.id){
                    findViewById<ImageView>(R.id.post_mSelect).id -> true
                    else -> false
                }){
            mData[position].isSelect = !mData[position].isSelect
            if (deleteArray.contains(mData[position].id)) {
                deleteArray.remove(mData[position].id)
            } else {
                deleteArray.add(mData[position].id)
            }
            adapter?.notifyDataSetChanged()
        }

        // The same toggle for picture posts, keyed on pic_mSelect.
        if (type=="pic"&&when(view?.id){
                    findViewById<ImageView>(R.id.pic_mSelect).id -> true
                    else -> false
                }){
            mData[position].isSelect = !mData[position].isSelect
            if (deleteArray.contains(mData[position].id)) {
                deleteArray.remove(mData[position].id)
            } else {
                deleteArray.add(mData[position].id)
            }
            adapter?.notifyDataSetChanged()
        }

        // For followed users the only handled child is selfMsg, which opens the private-message
        // panel above a shadow.
        if (type=="attain"){
            when(view!!.id){
                findViewById<TextView>(R.id.selfMsg).id->{
                   replay_ll.visibility=View.VISIBLE
                    shadow.visibility=View.VISIBLE
                    // The panel shows the avatar and nickname of the user at the tapped position
                    // in attainData.
                    GlideUtils.loadNormalImage(this,attainData[position].f_userinfo.avatar,user_head)
                    user_name.text=attainData[position].f_userinfo.user_nicename
                    // The send handler is set again on each open and captures this position, so
                    // the typed search_content text goes to the user whose panel was opened last,
                    // and the panel then closes.
                    user_push.onClick {
                        presenter.sendPrivate(this@MyQuestionActivity,attainData[position].f_userinfo.id,search_content.text.toString())
                        replay_ll.visibility=View.GONE
                        shadow.visibility=View.GONE
                    }

                    // Tapping the shadow closes the panel without sending anything.
                    shadow.onClick {
                        replay_ll.visibility=View.GONE
                        shadow.visibility=View.GONE
                    }
                }
            }

        }
    }

    /**
     * Opens a detail screen for the tapped row, passing its id as the "id" extra, or as "view_uid"
     * for a followed user.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
       when(type){
           "post"->{
               val intent = Intent(this, ContentDetailsActivity::class.java)
               intent.putExtra("id", mData[position].id)
               startActivity(intent)
           }
           "quest"-> {
               val intent = Intent(this, QuestionDetailsActivity::class.java)
               intent.putExtra("id", mData[position].id)
               startActivity(intent)
           }
           "collect"->{
                    // A favourite wraps another item in article, so the screen is picked from
                    // article.type: "showpic" opens picture details, "question" opens question
                    // details, and anything else opens content details. The id sent is the
                    // article's id, not the favourite's.
                    val intent = Intent(this, when (mData[position].article?.type) {
                        "showpic" -> PicDetailsActivity::class.java
                        "question" -> QuestionDetailsActivity::class.java
                        else -> ContentDetailsActivity::class.java
                    })
                    intent.putExtra("id", mData[position].article?.id)
                    startActivity(intent)
           }

           "pic"->{
               val intent = Intent(this, PicDetailsActivity::class.java)
               intent.putExtra("id", mData[position].id)
               startActivity(intent)
           }
           "attain"->{
               // Sends fid, whereas the private message above uses f_userinfo.id.
               val intent = Intent(this, OtherActivity::class.java)
               intent.putExtra("view_uid", attainData[position].fid)
               startActivity(intent)
           }

       }
    }


    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        // Moves to the next page, e.g. from 1 to 2, so dataResult appends instead of replacing.
        page++
        initData()
    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {
        // Resets paging and empties both lists before reloading page 1.
        page = 1
        mData.clear()
        attainData.clear()
        initData()
    }

}
