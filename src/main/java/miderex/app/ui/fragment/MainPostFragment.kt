/*
 * Shows a paged, pull-to-refresh list of posts with ad entries spliced in, and asks the parent
 * MainFragment to load each page. Refresh and load-more set page and call initData, and a loaded
 * page is expected back through dataResult, which merges it into mData. mData is the same list the
 * MainAdapter renders, so every change is followed by setData and notifyDataSetChanged. Item taps
 * open a detail screen chosen by type, child buttons open comments or a share dialog, and
 * permission and activity results are passed on to the dialogs held by PicDetailsUtils.
 */
package miderex.app.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import miderex.app.R
import miderex.app.common.BaseFragment
import miderex.app.data.bean.AdvBean
import miderex.app.data.bean.ContentBean
import miderex.app.data.bean.ListData
import miderex.app.data.bean.PageBean
import miderex.app.data.bean.Photo
import miderex.app.decoration.VSpacesItemDecoration
import miderex.app.mvp.impls.MainActivityFragmentPresenter
import miderex.app.ui.activity.ContentDetailsActivity
import miderex.app.ui.activity.PicDetailsActivity
import miderex.app.ui.activity.QuestionDetailsActivity
import miderex.app.ui.adapter.MainAdapter
import miderex.app.utils.PicDetailsUtils
import miderex.app.utils.ShareDialog

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

class MainPostFragment : BaseFragment<MainActivityFragmentPresenter>(),
    OnRefreshLoadmoreListener,
    BaseQuickAdapter.OnItemChildClickListener {
    /**
     * The inflated layout must contain mRecycleView and mRefresh, because every later lookup goes
     * through requireView.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_recycle, container, false)
    }

    /**
     * One-based page number: reset to 1 on refresh and incremented on load-more. It decides
     * whether dataResult clears the list and where advInsert places ads.
     */
    private var page = 1
    private lateinit var adapter: MainAdapter
    private var mData = arrayListOf<ListData>()
    /**
     * Server total_size from the last page, used only to decide whether load-more stays enabled.
     */
    private var totals = 0
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    /**
     * autoRefresh shows the refresh animation and fires onRefresh through the listener set in
     * initView, so page goes back to 1 before the reload.
     */
    fun refresh() {
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefresh).autoRefresh()
        requireView().findViewById<RecyclerView>(R.id.mRecycleView)
            .scrollToPosition(0)
    }

    /**
     * Casts the parent, so this fragment only works when nested inside a MainFragment.
     */
    private fun initData() {
        (parentFragment as MainFragment).getListData(page, "article", "post")
    }

    private var shareDialog: ShareDialog? = null
    /**
     * Runs from onViewCreated, since requireView throws before the view exists.
     */
    private fun initView() {
        adapter = MainAdapter(requireActivity(), mData)
        requireView().findViewById<RecyclerView>(R.id.mRecycleView).addItemDecoration(
            VSpacesItemDecoration(5)
        )
        requireView().findViewById<RecyclerView>(R.id.mRecycleView).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.mRecycleView).isFocusable = false

        requireView().findViewById<RecyclerView>(R.id.mRecycleView).setHasFixedSize(true)

        requireView().findViewById<RecyclerView>(R.id.mRecycleView).adapter = adapter
        adapter.setOnItemChildClickListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefresh)
            .setOnRefreshLoadmoreListener(this)

        // Routes by type: showpic goes to PicDetailsActivity, question goes to
        // QuestionDetailsActivity, and everything else, ads included, goes to
        // ContentDetailsActivity.
        adapter.setOnItemClickListener { _, _, position ->
            if (mData[position].type == "showpic") {
                val intent = Intent(requireActivity(), PicDetailsActivity::class.java)
                intent.putExtra("id", mData[position].id)

                requireActivity().startActivity(intent)
            } else if (mData[position].type == "question") {
                val intent = Intent(requireActivity(), QuestionDetailsActivity::class.java)
                intent.putExtra("id", mData[position].id)
                requireActivity().startActivity(intent)
            } else {
                val intent = Intent(requireActivity(), ContentDetailsActivity::class.java)
                // Ad rows also carry their id under "adv", which lets the detail screen tell them
                // apart.
                if (mData[position].type == "adv") {
                    intent.putExtra("adv", mData[position].id)
                }
                intent.putExtra("id", mData[position].id)
                requireActivity().startActivity(intent)
            }


        }
    }

    /**
     * Page 1 replaces the list and later pages append to it. Load-more stays on until the posts
     * shown, ads left out, reach total_size.
     */
    fun dataResult(t: PageBean) {
        if (page == 1) {
            mData.clear()
        }

        totals = t.total_size.toInt()
        mData.addAll(t.list)
        advInsert(t.adv1, 4)
        advInsert(t.adv2, 10)
        advInsert(t.adv3, 16)
        adapter.setData(mData)
        adapter.notifyDataSetChanged()
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefresh)
            .setEnableLoadmore(mData.count { it.type != "adv" } < totals)


    }


    /**
     * t of 0 means the like was removed, so the count drops by one; any other value adds one.
     * post_like is a numeric string, parsed and written back.
     */
    fun likeResult(t: Int, position: Int) {
        mData[position].isLike = t
        if (t == 0) {
            mData[position].post_like =
                (mData[position].post_like.toInt() - 1).toString()
        } else {
            mData[position].post_like =
                (mData[position].post_like.toInt() + 1).toString()
        }
        adapter.setData(mData)
        adapter.notifyDataSetChanged()
    }

    /**
     * The inflated view is not attached to any parent; PicDetailsUtils fills it from the content.
     */
    fun showPic(t: ContentBean) {
        val view =
            LayoutInflater.from(requireActivity()).inflate(R.layout.activity_pic, null, false)
        PicDetailsUtils.setPicInfo(t, view, requireActivity())
    }

    // Inserts an ad entry at the given slot of the current page (20 items per page)
    private fun advInsert(t: AdvBean, position: Int) {
        // Ads with a null desc are skipped. The index is absolute within mData: on page 2, slot 4
        // gives (2-1)*20+4 = 24.
        if (t.desc != null && mData.size > (page - 1) * 20 + position - 1) {
            mData.add(
                (page - 1) * 20 + position,
                ListData(
                    id = t.id,
                    photo = arrayListOf(Photo("", t.image)),
                    post_excerpt = t.desc,
                    post_title = t.title,
                    type = "adv"
                )
            )
        }
    }


    /**
     * page is no longer 1, so dataResult appends the result.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        page += 1
        initData()
    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {
        page = 1
        initData()
    }

    /**
     * Branches match the clicked view's id against the ids of the button views. A tap on btnGood
     * is matched but does nothing here.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

        when (view?.id) {

            requireView().findViewById<LinearLayout>(R.id.btnGood).id -> {
            }
            requireView().findViewById<LinearLayout>(R.id.btnComment).id -> {

                // Opens PicDetailsActivity with isComment set to 1, whatever the item's type.
                val intent = Intent(requireActivity(), PicDetailsActivity::class.java)
                intent.putExtra("id", mData[position].id)
                intent.putExtra("isComment", 1)
                requireActivity().startActivity(intent)
            }
            requireView().findViewById<ImageView>(R.id.btnShare).id -> {

                // Shares the first photo's url, or null when the item has no photos.
                val url = if (mData[position].photo.size > 0) {
                    mData[position].photo[0].url
                } else {
                    null
                }
                // The item's own excerpt is rewritten to an empty string, so the dialog never gets
                // null.
                if (mData[position].post_excerpt == null) {
                    mData[position].post_excerpt = ""
                }
                shareDialog =
                    ShareDialog(
                        requireActivity(),
                        R.style.editDialog,
                        mData[position].post_title,
                        mData[position].post_excerpt,
                        mData[position].share_url,
                        url
                    )
                shareDialog!!.show()
            }

        }
    }

    /**
     * PicDetailsUtils.dialog must already be set here, because !! throws if it is null.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PicDetailsUtils.dialog!!.onRequestPermissionsResult(requestCode, permissions, grantResults)


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A pending share dialog takes the result first and is then cleared, so it handles one
        // result only; otherwise the result goes to the picture dialog, if there is one.
        if (PicDetailsUtils.shareDialog != null) {
            PicDetailsUtils.shareDialog!!.tencentOnActivityResult(requestCode, resultCode, data)
            PicDetailsUtils.shareDialog = null
        } else {
            PicDetailsUtils.dialog?.onActivityResult(requestCode, resultCode, data)
        }
    }
}
