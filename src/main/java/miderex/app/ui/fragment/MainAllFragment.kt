/*
 * Shows a paged, pull-to-refresh feed of posts in a RecyclerView, with up to three advertisement
 * entries spliced in at fixed offsets on each page. The fragment keeps the page counter, the
 * server total and one item list shared with the adapter. pageData and likePage are sent through
 * the presenter, and dataResult and likeResult apply their results to that list. Row taps open a
 * detail screen chosen by the item's type, and row buttons send likes, open comments or show a
 * share dialog. Permission and activity results are passed on to dialogs held in PicDetailsUtils.
 */
package miderex.app.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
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
import miderex.app.mvp.impls.MainAllPresenter
import miderex.app.ui.activity.ContentDetailsActivity
import miderex.app.ui.activity.PicDetailsActivity
import miderex.app.ui.activity.QuestionDetailsActivity
import miderex.app.ui.adapter.MainAdapter
import miderex.app.utils.PicDetailsUtils
import miderex.app.utils.ShareDialog

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.fragment_recycle.*

class MainAllFragment : BaseFragment<MainAllPresenter>(), OnRefreshLoadmoreListener, BaseQuickAdapter.OnItemChildClickListener {

    private lateinit var adapter: MainAdapter
    private var shareDialog: ShareDialog? = null
    // Total item count parsed from total_size, compared with mData.size to decide whether
    // load-more stays enabled.
    private var totals: Int = 0
    // One-based page number sent to pageData; page 1 makes dataResult clear the list first.
    private var page: Int = 1
    // The same list instance given to the adapter, holding posts plus inserted ads, so click
    // positions index straight into it.
    private var mData: ArrayList<ListData> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recycle, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    // Starts a refresh through the refresh layout and jumps the list back to the top.
    fun refresh() {
        mRefresh.autoRefresh()
        mRecycleView.scrollToPosition(0)
    }

    private fun initData() {
        presenter.pageData(this, page)
    }

    private fun initView() {
        // The adapter is built over mData, so later additions show up after notifyDataSetChanged.
        adapter = MainAdapter(activity!!, mData)

        mRecycleView.addItemDecoration(VSpacesItemDecoration(5))

        mRecycleView.layoutManager = LinearLayoutManager(activity)
        mRecycleView.isFocusable = false
        mRecycleView.setHasFixedSize(true)
        mRecycleView.adapter = adapter
        adapter.onItemChildClickListener = this
        mRefresh.setOnRefreshLoadmoreListener(this)


        // "showpic" opens PicDetailsActivity, "question" opens QuestionDetailsActivity, and every
        // other type, ads included, opens ContentDetailsActivity, where ads also get an "adv"
        // extra carrying the same id.
        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                val intent: Intent
                if (mData[position].type == "showpic") {
                    intent = Intent(activity!!, PicDetailsActivity::class.java)
                    intent.putExtra("id", mData[position].id)
                    activity!!.startActivity(intent)
                } else if (mData[position].type == "question") {
                    intent = Intent(activity!!, QuestionDetailsActivity::class.java)
                    intent.putExtra("id", mData[position].id)
                    activity!!.startActivity(intent)
                } else {
                    intent = Intent(activity!!, ContentDetailsActivity::class.java)
                    if (mData[position].type == "adv") {
                        intent.putExtra("adv", mData[position].id)
                    }
                    intent.putExtra("id", mData[position].id)
                    activity!!.startActivity(intent)
                }
            }
        }
    }

    // Posts are appended before the ads are inserted, so each ad's size check sees the full page.
    // Load-more stays on until the posts shown, ads left out, reach totals.
    fun dataResult(t: PageBean) {
        if (page == 1) mData.clear()

        // parseInt throws NumberFormatException if total_size is not numeric.
        totals = Integer.parseInt(t.total_size)
        mData.addAll(t.list)
        advInsert(t.adv1, 4)
        advInsert(t.adv2, 10)
        advInsert(t.adv3, 16)
        adapter.setData(mData)
        adapter.notifyDataSetChanged()

        mRefresh.setEnableLoadmore(mData.count { it.type != "adv" } < totals)
    }

    // t is the new like state. 0 lowers the stored post_like count by one, and any other value
    // raises it by one. The count is kept as a string, so it is parsed and written back as text.
    fun likeResult(t: Int, position: Int) {
        mData[position].isLike = t
        if (t == 0) {
            mData[position].post_like =
                    (Integer.parseInt(mData[position].post_like) - 1).toString()
        } else {
            mData[position].post_like =
                    (Integer.parseInt(mData[position].post_like) + 1).toString()
        }
        adapter.setData(mData)
        adapter.notifyDataSetChanged()
    }

    fun showPic(t: ContentBean) {
        // The picture layout is inflated without a parent and filled in by PicDetailsUtils.
        val view = LayoutInflater.from(activity!!).inflate(R.layout.activity_pic, null, false)
        PicDetailsUtils.setPicInfo(t, view, activity!!)
    }

    private fun advInsert(t: AdvBean, position: Int) {
        // Ads with a null desc are skipped, and insertion only happens when mData has at least
        // (page - 1) * 20 + position items.
        if (t.desc != null) {
            if (mData.size > (page - 1) * 20 + position - 1) {
                val mList: ArrayList<Photo> = ArrayList()
                // The ad image is wrapped as a single Photo so the adapter can draw the ad like a
                // post.
                mList.add(Photo("", t.image))
                val data = ListData(
                        id = t.id,
                        post_title = t.title,
                        photo = mList,
                        type = "adv",
                        post_excerpt = t.desc)

                // ads sit at fixed offsets within each page of 20 items
                mData.add((page - 1) * 20 + position, data)
            }
        }
    }

    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        page += 1
        initData()
    }

    // Resetting to page 1 makes the next dataResult replace the list instead of appending.
    override fun onRefresh(refreshlayout: RefreshLayout?) {
        page = 1
        initData()
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when {
            // The tapped view is identified by comparing its id with views found in the fragment's
            // root. The current isLike state and the position are sent so likeResult can update
            // that row.
            view?.id == getView()!!.findViewById<LinearLayout>(R.id.btnGood).id -> {
                // like
                presenter.likePage(this, mData[position].id, mData[position].isLike, position)
            }
            view?.id == getView()!!.findViewById<LinearLayout>(R.id.btnComment).id -> {
                // comment
                val intent = Intent(activity!!, PicDetailsActivity::class.java)
                intent.putExtra("id", mData[position].id)
                // isComment set to 1 opens the picture detail screen in comment mode for this
                // post.
                intent.putExtra("isComment", 1)
                activity!!.startActivity(intent)
            }
            view?.id == getView()!!.findViewById<ImageView>(R.id.btnShare).id -> {
                // The first photo's URL is used as the share image, or null when the post has no
                // photos.
                val picUrl = if (mData[position].photo.size > 0) {
                    mData[position].photo[0].url
                } else {
                    null
                }
                // A null excerpt is replaced with an empty string before it is handed to
                // ShareDialog.
                if (mData[position].post_excerpt == null) {
                    mData[position].post_excerpt = ""
                }
                shareDialog = ShareDialog(activity!!,
                        R.style.editDialog,
                        mData[position].post_title, mData[position].post_excerpt,
                        mData[position].share_url, picUrl)
                shareDialog!!.show()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // PicDetailsUtils.dialog must already exist here, because the !! throws otherwise.
        PicDetailsUtils.dialog!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A pending share dialog takes priority and is cleared after it handles the result, so
        // later results go to PicDetailsUtils.dialog.
        if (PicDetailsUtils.shareDialog != null) {
            PicDetailsUtils.shareDialog!!.tencentOnActivityResult(requestCode, resultCode, data)
            PicDetailsUtils.shareDialog = null
        } else if (PicDetailsUtils.dialog != null) {
            PicDetailsUtils.dialog!!.onActivityResult(requestCode, resultCode, data)
        }
    }
}
