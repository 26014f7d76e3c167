/*
 * Runs a search screen with two modes chosen by the intent's "type" extra: without it, articles
 * are searched through presenter.search and shown by searchResult; with it, cigars are searched
 * through presenter.cigarSearch and shown by searchCigarResult. Before any results arrive, the
 * screen shows a history grid rebuilt from a comma-terminated preference string and, in article
 * mode only, a suggestions grid filled by favoriteResult. The first result callback hides both
 * grids and sets up the shared result list with pull-to-refresh and load-more. The keyword and
 * page fields tie paging together: search resets page when the keyword changes, onLoadmore
 * increments it, onRefresh resets it, and the callbacks replace their list on page 1 and append
 * otherwise.
 */
package miderex.app.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View

import miderex.app.R
import miderex.app.common.BaseActivity
import miderex.app.common.BasePreference
import miderex.app.data.bean.CigarHouseBean
import miderex.app.data.bean.CigarHouseDataBean
import miderex.app.data.bean.Result
import miderex.app.data.bean.SearchBean
import miderex.app.data.bean.SearchResultBean
import miderex.app.decoration.VSpacesItemDecoration
import miderex.app.mvp.impls.SearchPresenter
import miderex.app.ui.adapter.CigarScoreAdapter
import miderex.app.ui.adapter.SearchWordAdapter
import miderex.app.ui.adapter.SearchResultAdapter
import miderex.app.utils.ScreenUtils

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.activity_search.*
import kotlinx.android.synthetic.main.item_search_head.view.*
import kotlinx.android.synthetic.main.list_empty_view.view.*

import org.jetbrains.anko.sdk25.coroutines.onClick

class SearchActivity : BaseActivity<SearchPresenter>(),OnRefreshLoadmoreListener {

    /**
     * Set by the first result callback so the result list's adapter, decoration and refresh
     * listener are set up only once for the activity.
     */
    private var is_init = false
    private lateinit var contentAdapter : SearchResultAdapter
    private lateinit var cigarAdapter : CigarScoreAdapter
    private val historyArray = ArrayList<String>()
    private val favoriteArray = ArrayList<String>()
    /**
     * Titles shown by contentAdapter; resultArray holds the full items at the same positions, so
     * the click handler can read each item's type and id.
     */
    private val searchArray = ArrayList<String>()
    private val resultArray = ArrayList<Result>()
    private var cigarArray = ArrayList<CigarHouseDataBean>()

    private var keyword : String = ""
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        initView()
        initData()
    }

    private fun initView(){
        mRecycleView.visibility = View.GONE
        btn_search.onClick {
            // Only non-empty text not already in the history is stored; it is appended with a
            // trailing comma, so "a,b," plus "c" becomes "a,b,c,", the format initData parses.
            if(!historyArray.contains(search_content.text.toString()) && search_content.text.length > 0){
                BasePreference.history = "${BasePreference.history}${search_content.text},"
                historyArray.add(search_content.text.toString())
            }
            // The search runs even for empty or already-saved text; only the history update is
            // skipped.
            search(search_content.text.toString())
        }
        back.onClick {
            finish()
        }
    }

    private fun initData(){
        // Suggestions are requested only in article-search mode.
        if(!intent.hasExtra("type")) {
            presenter.myFavorite(this)
        }
        // history is stored as entries each followed by a comma
        val history = BasePreference.history
        // Drops the final comma before splitting, so "a,b," gives ["a", "b"]; an empty preference
        // gives an empty list rather than a single empty entry.
        val entries = if(history.isNotEmpty()) history.substring(0, history.length-1).split(",") else ArrayList<String>()
        for (s in entries) {
            historyArray.add(s)
        }

        mHistory.visibility = View.VISIBLE
        val adapter = SearchWordAdapter(this,R.layout.item_search,historyArray)
        val view = LayoutInflater.from(this).inflate(R.layout.item_search_head, null, false)
        view.head_title.text =  "历史记录"
        view.head_img.visibility = View.VISIBLE
        // Clearing wipes both the stored preference and the in-memory list, then rebinds the
        // adapter.
        view.head_img.onClick {
            BasePreference.history = ""
            historyArray.clear()
            adapter.setData(historyArray)
            adapter.notifyDataSetChanged()
        }
        adapter.setHeaderView(view)
        mHistory.layoutManager = GridLayoutManager(this, 2)
        mHistory.isFocusable = false
        mHistory.addItemDecoration(VSpacesItemDecoration())
        mHistory.setHasFixedSize(true)
        mHistory.adapter = adapter
        // Tapping an entry fills the input box and searches directly, bypassing the history-saving
        // step in the search button handler.
        adapter.setOnItemClickListener { _, _, i ->
            val key_word = historyArray[i]
            search_content.setText(key_word)
            search(key_word)
        }
    }

    /**
     * Appends each suggestion's title and builds a two-column grid for them, with a header that
     * has no clear button.
     */
    fun favoriteResult(t : ArrayList<SearchBean>){
        for (s in t) {
            favoriteArray.add(s.title)
        }

        mFavorite.visibility = View.VISIBLE
        val adapter = SearchWordAdapter(this,R.layout.item_search,favoriteArray)
        val view = LayoutInflater.from(this).inflate(R.layout.item_search_head, null, false)
        view.head_title.text =  "猜你喜欢"
        view.head_img.visibility = View.GONE
        adapter.setHeaderView(view)
        mFavorite.layoutManager = GridLayoutManager(this, 2)
        mFavorite.isFocusable = false
        mFavorite.addItemDecoration(VSpacesItemDecoration())
        mFavorite.setHasFixedSize(true)
        mFavorite.adapter = adapter
        adapter.setOnItemClickListener { _, _, i ->
            val key_word = favoriteArray[i]
            search_content.setText(key_word)
            search(key_word)
        }
    }

    private fun search(keyword: String) {
        // Page is reset only when the keyword changes; repeating the same keyword keeps the
        // current page, so after loading page 3 of a term, searching it again requests page 3.
        if(this.keyword != keyword){
            page = 1
        }
        this.keyword = keyword
        ScreenUtils.hideKeyBoard(this)
        // The same "type" extra that gates suggestions selects which presenter request runs.
        if(!intent.hasExtra("type")) {
            presenter.search(this,keyword,page)
        }else{
            presenter.cigarSearch(this,keyword,page)
        }
    }

    fun searchResult(t : SearchResultBean){
        hideLoading()
        mFavorite.visibility = View.GONE
        mHistory.visibility = View.GONE
        mRecycleView.visibility = View.VISIBLE
        // The first response attaches the adapter, which shares searchArray, and registers this
        // activity for refresh and load-more.
        if(!is_init) {
            is_init = true
            contentAdapter = SearchResultAdapter(this, R.layout.item_search_result, searchArray,keyword)
            mRecycleView.addItemDecoration(VSpacesItemDecoration())
            mRecycleView.layoutManager = LinearLayoutManager(this)
            mRecycleView.isFocusable = false
            mRecycleView.setHasFixedSize(true)

            mRecycleView.adapter = contentAdapter
            mRefresh.setEnableLoadmore(true)
            mRefresh.setEnableRefresh(true)
            mRefresh.setOnRefreshLoadmoreListener(this)
            // Routes by item type: "showpic" opens PicDetailsActivity, "question" opens
            // QuestionDetailsActivity, and any other type opens ContentDetailsActivity, each given
            // the item's id.
            contentAdapter.setOnItemClickListener { _, _, i ->
                if (resultArray[i].type == "showpic") {
                    val it = Intent(this, PicDetailsActivity::class.java)
                    it.putExtra("id", resultArray[i].id)
                    startActivity(it)
                } else if (resultArray[i].type == "question") {
                    val it = Intent(this, QuestionDetailsActivity::class.java)
                    it.putExtra("id", resultArray[i].id)
                    startActivity(it)
                } else {
                    val it = Intent(this, ContentDetailsActivity::class.java)
                    it.putExtra("id", resultArray[i].id)
                    startActivity(it)
                }
            }
        }

        // A current_page of 0 is treated as no results: an empty view with a message naming the
        // keyword is installed.
        if (t.current_page == 0) {
            val emptyView = LayoutInflater.from(this).inflate(R.layout.list_empty_view, null)
            contentAdapter.setEmptyView(emptyView)
            val tips = "没有找到 $keyword 的相关信息"
            if(keyword != "") {
                // The match is found case-insensitively by uppercasing both strings; since the
                // message embeds the keyword, the span covers the keyword's own characters and
                // colors them red.
                val index = tips.toUpperCase().indexOf(keyword.toUpperCase())
                val spanStr = SpannableStringBuilder(tips)
                spanStr.setSpan(
                    ForegroundColorSpan(Color.RED), index, index + keyword.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                emptyView.emptyText.text = spanStr
            }else{
                emptyView.emptyText.text = tips
            }
        }
        // Page 1 replaces both parallel lists, while later pages append; for example, 10 items
        // followed by a page-2 response of 10 leaves 20.
        if(page == 1){
            searchArray.clear()
            resultArray.clear()
        }
        for (s in t.list) {
            searchArray.add(s.post_title)
        }
        resultArray.addAll(t.list)
        // The adapter is given the current keyword before it is rebound.
        contentAdapter.keyword = keyword
        contentAdapter.setData(searchArray)
        contentAdapter.notifyDataSetChanged()
    }

    fun searchCigarResult(t : CigarHouseBean){
        hideLoading()
        mFavorite.visibility = View.GONE
        mHistory.visibility = View.GONE
        mRecycleView.visibility = View.VISIBLE
        // Shares is_init with searchResult; only one of the two result adapters is set up,
        // according to the activity's mode.
        if(!is_init) {
            is_init = true
            // cigarAdapter is built over cigarArray, the same list the click handler and paging
            // code use.
            cigarAdapter = CigarScoreAdapter(this, R.layout.item_score, cigarArray,keyword)
            mRecycleView.addItemDecoration(VSpacesItemDecoration())
            mRecycleView.layoutManager = LinearLayoutManager(this)
            mRecycleView.isFocusable = false
            mRecycleView.setHasFixedSize(true)
            mRecycleView.adapter = cigarAdapter
            mRefresh.setEnableLoadmore(true)
            mRefresh.setEnableRefresh(true)
            mRefresh.setOnRefreshLoadmoreListener(this)
            mRecycleView.adapter = cigarAdapter
            cigarAdapter.setOnItemClickListener { _, _, i ->
                val intent = Intent(this, CigarDetailsActivity::class.java)
                intent.putExtra("id",cigarArray[i].id)
                val bundle = Bundle()
                // Besides the id, the whole item is passed as a Parcelable under "mData".
                bundle.putParcelable("mData",cigarArray[i])
                intent.putExtras(bundle)
                startActivity(intent)
            }
        }

        if (t.current_page == 0) {
            val emptyView = LayoutInflater.from(this).inflate(R.layout.list_empty_view, null)
            cigarAdapter.setEmptyView(emptyView)
            val tips = "没有找到 $keyword 的相关信息"
            if(keyword != "") {
                val index = tips.toUpperCase().indexOf(keyword.toUpperCase())
                val spanStr = SpannableStringBuilder(tips)
                spanStr.setSpan(
                    ForegroundColorSpan(Color.RED), index, index + keyword.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                emptyView.emptyText.text = spanStr
            }else{
                emptyView.emptyText.text = tips
            }
        }
        // Same paging rule as article results: replace on page 1, append otherwise.
        if(page == 1){
            cigarArray.clear()
        }
        cigarArray.addAll(t.list)
        cigarAdapter.keyword = keyword
        cigarAdapter.setData(cigarArray)
        cigarAdapter.notifyDataSetChanged()
    }

    /**
     * Load-more advances the page and re-runs the current keyword; because page is now above 1,
     * the result callback appends instead of replacing.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        page ++
        search(keyword)
    }

    /**
     * Refresh goes back to page 1, so the callback clears the list before adding the new results.
     */
    override fun onRefresh(refreshlayout: RefreshLayout?) {
        page = 1
        search(keyword)
    }
}
