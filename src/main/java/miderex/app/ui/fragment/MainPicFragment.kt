/*
 * Shows a paged list of picture posts in a RecyclerView inside a pull-to-refresh layout, with
 * advertisement rows spliced into each page. Loading starts once, from either onViewCreated or
 * setUserVisibleHint with isShow as the guard, and asks the presenter for the current page.
 * Results arrive in dataResult and likeResult, which change the shared mData list and redraw the
 * adapter. Refresh resets page to 1 and load-more increments it, so page must still match the
 * request in flight when dataResult runs.
 */
package miderex.app.ui.fragment

import android.os.Bundle
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import miderex.app.R
import miderex.app.common.BaseFragment
import miderex.app.data.bean.AdvBean
import miderex.app.data.bean.ListData
import miderex.app.data.bean.PageBean
import miderex.app.data.bean.Photo
import miderex.app.decoration.VSpacesItemDecoration
import miderex.app.mvp.impls.MainFragmentPicPresenter
import miderex.app.ui.activity.ContentDetailsActivity
import miderex.app.ui.activity.PicDetailsActivity
import miderex.app.ui.adapter.MainPicAdapter
import miderex.app.utils.ShareDialog

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.fragment_recycle.*

class MainPicFragment : BaseFragment<MainFragmentPicPresenter>(),
    BaseQuickAdapter.OnItemChildClickListener, OnRefreshLoadmoreListener {
    private lateinit var adapter: MainPicAdapter
    // Set by whichever of onViewCreated or setUserVisibleHint runs first, so initData and initView
    // run only once.
    var isShow = false
    private var shareDialog: ShareDialog? = null
    // Server's total post count; it is compared with the non-ad rows to decide whether load-more
    // stays enabled.
    private var totals: Int = 0
    // One-based page index; advInsert assumes 20 rows per page when computing offsets.
    private var page = 1
    // Shared with the adapter and holds both posts and ad rows, so positions from click callbacks
    // index into this list.
    private var mData: ArrayList<ListData> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_recycle, container, false)
    }

    fun refresh() {
        // autoRefresh goes through the listener to onRefresh, which reloads page 1.
        mRefresh.autoRefresh()
        mRecycleView.scrollToPosition(0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isShow = true
        initData()
        initView()
    }

    private fun initView() {
        adapter =
            MainPicAdapter(activity!!, mData)
        mRecycleView.addItemDecoration(VSpacesItemDecoration(5))
        mRecycleView.layoutManager = LinearLayoutManager(activity)
        mRecycleView.isFocusable = false
        mRecycleView.setHasFixedSize(true)
        mRecycleView.adapter = adapter
        adapter.setOnItemChildClickListener(this)
        mRefresh.setOnRefreshLoadmoreListener(this)
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // Ad rows fall into the else branch, so they open ContentDetailsActivity and also
                // receive their id under the "adv" extra.
                if (mData[position].type == "showpic") {
                    val intent = Intent(activity!!, PicDetailsActivity::class.java)
                    intent.putExtra("id", mData[position].id)
                    activity!!.startActivity(intent)
                } else {
                    val intent = Intent(activity!!, ContentDetailsActivity::class.java)
                    if (mData[position].type == "adv") {
                        intent.putExtra("adv", mData[position].id)
                    }
                    intent.putExtra("id", mData[position].id)
                    activity!!.startActivity(intent)
                }
            }
        })
        try {
            // arguments!! throws when the fragment has no arguments, and the catch then hides top;
            // arguments without "hide" leave its visibility unchanged.
            if (arguments!!.getString("hide","")=="hide"){
                top.visibility=View.VISIBLE
            }
        }catch (ex:Exception){
            top.visibility=View.GONE
        }
    }

    private fun initData() {
        presenter.picData(this, page)
    }

    fun dataResult(t: PageBean) {
        // Page 1 replaces the list; later pages append to it.
        if (page == 1) {
            mData.clear()
        }
        totals = t.total_size.toInt()
        mData.addAll(t.list)
        // Each insert shifts later indices, so the offset 10 for adv2 already counts the adv1 row
        // placed at 4.
        advInsert(t.adv1, 4)
        advInsert(t.adv2, 10)
        advInsert(t.adv3, 16)
        adapter.setData(mData)
        adapter.notifyDataSetChanged()
        // Example: totals 45 and two pages loaded gives 40 non-ad rows, 40 < 45, so load-more
        // stays on; a third page with 5 posts reaches 45 and turns it off.
        mRefresh.isEnableLoadmore = mData.count { it.type != "adv" } < totals
    }

    fun likeResult(t: Int, position: Int) {
        mData[position].isLike = t
        // A result of 0 decrements the like count and any other value increments it; post_like is
        // parsed as an Int and stored back as a string.
        if (t == 0) {
            mData[position].post_like = (mData[position].post_like.toInt() - 1).toString()
        } else {
            mData[position].post_like = (mData[position].post_like.toInt() + 1).toString()
        }
        adapter.setData(mData)
        adapter.notifyDataSetChanged()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Becoming visible for the first time triggers the same loading as onViewCreated.
        if (isVisibleToUser && !isShow) {
            isShow = true
            initData()
            initView()
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when (view?.id) {
            // The clicked view's id is matched against the ids of the buttons found in this
            // fragment's layout.
            this.view!!.findViewById<LinearLayout>(R.id.btnGood).id -> {
                presenter.likePage(this, mData[position].id, mData[position].isLike, position)
            }
            this.view!!.findViewById<LinearLayout>(R.id.btnComment).id -> {
                val intent = Intent(activity!!, PicDetailsActivity::class.java)
                intent.putExtra("id", mData[position].id)
                intent.putExtra("isComment", 1)
                activity!!.startActivity(intent)
            }
            this.view!!.findViewById<ImageView>(R.id.btnShare).id -> {
                // Sharing uses the first photo's url as the image, or null when the post has no
                // photos.
                var imgUrl: String? = null
                if (mData[position].photo.size > 0) {
                    imgUrl = mData[position].photo[0].url
                }
                // Defaults are written into the list item itself, so they persist after the dialog
                // closes.
                if (mData[position].post_excerpt == null) {
                    mData[position].post_excerpt = ""
                }
                if (mData[position].post_title.isEmpty()) {
                    mData[position].post_title = "晒图分享"
                }
                shareDialog = ShareDialog(
                    activity!!,
                    R.style.editDialog,
                    mData[position].post_title,
                    mData[position].post_excerpt,
                    mData[position].share_url,
                    imgUrl
                )
                shareDialog!!.show()
            }
        }
    }

    // Inserts an advertisement entry into the list at the given offset of the current page
    private fun advInsert(t: AdvBean, position: Int) {
        // Ads with a null desc are skipped.
        if (t.desc != null) {
            // Example: on page 2 with position 4 the target index is 24, and the insert happens
            // only if the list already has at least 24 entries, so a short last page gets no ad.
            if (mData.size > (page - 1) * 20 + position - 1) {
                val photo = ArrayList<Photo>()
                photo.add(Photo("", t.image))
                val advData = ListData(
                    id = t.id,
                    photo = photo,
                    post_excerpt = t.desc,
                    post_title = t.title,
                    type = "adv"
                )
                mData.add((page - 1) * 20 + position, advData)
            }
        }
    }

    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        // page is incremented before the request, so dataResult appends and advInsert offsets land
        // in the new page.
        page++
        initData()
    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {
        page = 1
        initData()
    }
}
