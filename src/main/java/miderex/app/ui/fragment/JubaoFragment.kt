/*
 * Shows a paged list of MessageDataBean items in a RecyclerView and opens detail screens or image
 * viewers when parts of a row are tapped. After the view is created, initView binds the adapter
 * and wires the refresh and child-click callbacks, then initData asks JubaoPresenter for the
 * current page. A loaded MessageBean arrives through resultData, and the page field decides
 * whether it replaces or extends mData.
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
import miderex.app.data.bean.MessageBean
import miderex.app.data.bean.MessageDataBean
import miderex.app.decoration.VSpacesItemDecoration
import miderex.app.mvp.impls.JubaoPresenter
import miderex.app.ui.activity.ContentDetailsActivity
import miderex.app.ui.activity.PicDetailsActivity
import miderex.app.ui.activity.QuestionDetailsActivity
import miderex.app.ui.adapter.JubaoAdapter
import miderex.app.utils.PicDetailsUtils
import miderex.app.utils.Utils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.fragment_recycle.*
import kotlinx.android.synthetic.main.item_jubao.*

/*
*举报列表
 */
class JubaoFragment : BaseFragment<JubaoPresenter>()
    , BaseQuickAdapter.OnItemChildClickListener
    , OnRefreshLoadmoreListener{
    private lateinit var adapter: JubaoAdapter
    private var mData : ArrayList<MessageDataBean> = ArrayList()
    // 1-based page number sent with each request; onRefresh resets it to 1, onLoadmore increments
    // it, and resultData reads it to choose between replacing and appending.
    private var page = 1
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_recycle, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }
    private fun initView(){
        // The adapter is given mData itself, so later updates change that list in place and then
        // notify the adapter.
        adapter = JubaoAdapter(activity!!, R.layout.item_jubao, mData)
        mRecycleView.run {
            addItemDecoration(VSpacesItemDecoration(0, 1, null))
            layoutManager = LinearLayoutManager(activity)
            isFocusable = false
            setHasFixedSize(true)
            adapter = this@JubaoFragment.adapter
        }
        mRefresh.setOnRefreshLoadmoreListener(this)
        adapter.setOnItemChildClickListener(this)
    }
    fun initData(){
        presenter.jubaoList(this, page)
    }
    fun resultData(t: MessageBean){
        // Page 1 replaces the list and later pages append: after a refresh and two load-mores,
        // page is 3 and the third batch is added after the first two.
        if (page == 1) mData.clear()
        mData.addAll(t.list)
        adapter.notifyDataSetChanged()
    }
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Matches the clicked view's id against ids from the item_jubao layout; search_detail is
        // used here only for its id.
        when(view?.id){
            search_detail.id->{
                // type_name picks the target screen: showpic and question have their own screens,
                // and anything else opens ContentDetailsActivity; each gets object_id as the id
                // extra, and activity!! throws if the fragment is detached.
                if (mData[position].type_name == "showpic"){//跳转到图片详情
                    val intent = Intent(activity!!, PicDetailsActivity::class.java)
                    intent.putExtra("id", mData[position].object_id)
                    activity!!.startActivity(intent)
                }else if (mData[position].type_name == "question"){//跳转到问答详情
                    val intent = Intent(activity!!, QuestionDetailsActivity::class.java)
                    intent.putExtra("id", mData[position].object_id)
                    activity!!.startActivity(intent)
                }else{//跳转到内容详情
                    val intent = Intent(activity!!, ContentDetailsActivity::class.java)
                    // For adv items the same object_id is also put under the adv key, in addition
                    // to id.
                    if (mData[position].type_name=="adv"){
                        intent.putExtra("adv", mData[position].object_id)
                    }
                    intent.putExtra("id", mData[position].object_id)
                    activity!!.startActivity(intent)
                }
            }
            jubao_img1.id->{
                // Each image slot converts the row's photo into a list and opens it at that slot's
                // index, 0 to 3 for jubao_img1 to jubao_img4.
                val photoList = Utils.toPhotoArrayList(mData[position].photo)
                PicDetailsUtils.setPicInfo(activity!!, photoList, 0, jubao_img1)
            }
            jubao_img2.id->{
                val photoList = Utils.toPhotoArrayList(mData[position].photo)
                PicDetailsUtils.setPicInfo(activity!!, photoList, 1, jubao_img2)
            }
            jubao_img3.id->{
                val photoList = Utils.toPhotoArrayList(mData[position].photo)
                PicDetailsUtils.setPicInfo(activity!!, photoList, 2, jubao_img3)
            }
            jubao_img4.id->{
                val photoList = Utils.toPhotoArrayList(mData[position].photo)
                PicDetailsUtils.setPicInfo(activity!!, photoList, 3, jubao_img4)
            }
        }
    }

    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        page++
        initData()
    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {
        page = 1
        initData()
    }

}
