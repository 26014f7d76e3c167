/*
 * Shows one user's posts, questions or pictures in a refreshable list. The "type" argument picks
 * which kind, and the "view_id" argument picks whose. On view creation and on each
 * pull-to-refresh, the fragment sends the presenter the matching request, passing itself along.
 * Each public result method takes a PageBean, builds a fresh adapter and list setup, turns
 * load-more off, and attaches click handling that opens a detail screen chosen by item type.
 * Pending presenter requests are cancelled in onDestroy.
 */
package miderex.app.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import miderex.app.R
import miderex.app.common.BaseFragment
import miderex.app.data.bean.ListData
import miderex.app.data.bean.PageBean
import miderex.app.mvp.impls.UserPagePresenter
import miderex.app.ui.activity.ContentDetailsActivity
import miderex.app.ui.activity.PicDetailsActivity
import miderex.app.ui.activity.QuestionDetailsActivity
import miderex.app.ui.adapter.MainAdapter

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.fragment_recycle.*

class UserPageFragment : BaseFragment<UserPagePresenter>(), OnRefreshLoadmoreListener {
    // Only "post", "quest" and "pic" trigger a load; any other value leaves the list empty on
    // creation and on refresh.
    private var type = ""
    // Stays empty because every result method sets isEnableLoadmore to false.
    override fun onLoadmore(refreshlayout: RefreshLayout?) {

    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {
       // A refresh repeats the full initial request for the current type rather than fetching only
       // newer items.
       when(type){
           "post" -> initPost()
           "quest" -> initQuest()
           "pic" -> initPic()
       }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_recycle, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment must be created with a "type" argument; a missing arguments Bundle makes
        // the !! throw here.
        type = arguments!!.getString("type")
        when (type) {
            "post" -> initPost()
            "quest" -> initQuest()
            "pic" -> initPic()
        }
    }

    private fun initQuest() {
        // The presenter gets this fragment along with the "view_id" argument.
        presenter.questData(this, arguments!!.getString("view_id"))
    }

    private fun initPic() {
        presenter.picData(this, arguments!!.getString("view_id"))
    }

    private fun initPost() {
        presenter.postData(this, arguments!!.getString("view_id"))
    }

    fun postResult(t: PageBean) {
        val mAdapter = MainAdapter(activity!!, t.list)
        mRecycleView.apply {
            layoutManager = LinearLayoutManager(activity)
            isFocusable = false
            setHasFixedSize(true)
            adapter = mAdapter
        }
        // The refresh listener is attached only after a result arrives, so onRefresh is not wired
        // before the first load.
        mRefresh.setOnRefreshLoadmoreListener(this)
        mRefresh.isEnableLoadmore=false
        jumpContent(mAdapter,t.list)
    }


    fun picResult(t: PageBean) {
        val mAdapter = MainAdapter(activity!!, t.list)
        mRecycleView.apply {
            layoutManager = LinearLayoutManager(activity)
            isFocusable = false
            setHasFixedSize(true)
            adapter = mAdapter
        }
        mRefresh.setOnRefreshLoadmoreListener(this)
        mRefresh.isEnableLoadmore=false
        jumpContent(mAdapter,t.list)
    }

    fun questResult(t: PageBean) {
        // This differs from postResult and picResult only in the extra false and true passed to
        // MainAdapter.
        val mAdapter = MainAdapter(activity!!, t.list, false, true)
        mRecycleView.apply {
            layoutManager = LinearLayoutManager(activity)
            isFocusable = false
            setHasFixedSize(true)
            adapter = mAdapter
        }
        mRefresh.setOnRefreshLoadmoreListener(this)
        mRefresh.isEnableLoadmore=false
        jumpContent(mAdapter,t.list)
    }


    // The handler indexes mData by click position, so mData must be the same list the adapter
    // displays.
    private fun jumpContent(mAdapter: MainAdapter, mData: ArrayList<ListData>) {
        mAdapter.setOnItemClickListener { _,_,i ->
            if(mData[i].type=="showpic"){
                val jumpIntent = Intent(activity!!,PicDetailsActivity::class.java)
                jumpIntent.putExtra("id",mData[i].id)
                activity!!.startActivity(jumpIntent)

            }else if(mData[i].type=="question"){
                val jumpIntent = Intent(activity!!,QuestionDetailsActivity::class.java)
                jumpIntent.putExtra("id",mData[i].id)
                activity!!.startActivity(jumpIntent)
            }else{
                val jumpIntent = Intent(activity!!,ContentDetailsActivity::class.java)
                jumpIntent.putExtra("id",mData[i].id)
                activity!!.startActivity(jumpIntent)
            }

        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Result methods use the views and activity!!, so pending requests are cancelled once the
        // fragment is destroyed.
        presenter.cancelAllRequest()
    }

}
