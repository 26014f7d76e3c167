/*
 * Shows a cigar's image and title from the launching intent and lets the user give a star grade
 * and pick up to three style tags, then submits them through the presenter. Tags arrive
 * asynchronously through resultTag after initData asks the presenter for them. The tag grid's
 * child clicks come back to this activity, which keeps tagsData's is_select flags and the tagList
 * of chosen ids in step. Submitting is refused until grade is non-zero and at least one tag is
 * chosen. judgeResult handles the reply.
 */
package miderex.app.ui.activity

import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.GridLayoutManager
import android.util.Log
import android.view.View

import miderex.app.R
import miderex.app.common.BaseActivity
import miderex.app.data.bean.CigarHouseDataBean
import miderex.app.data.bean.TagsBean
import miderex.app.decoration.VSpacesItemDecoration
import miderex.app.ext.toast
import miderex.app.mvp.impls.CigarScorePresenter
import miderex.app.ui.adapter.CigarTagsAdapter
import miderex.app.utils.GlideUtils

import com.chad.library.adapter.base.BaseQuickAdapter

import kotlinx.android.synthetic.main.activity_cigar_score.*
import kotlinx.android.synthetic.main.item_trade.*

import org.jetbrains.anko.sdk25.coroutines.onClick

class CigarScoreActivity: BaseActivity<CigarScorePresenter>(),BaseQuickAdapter.OnItemChildClickListener{

    /**
     * Filled from the "mData" parcelable extra in initView, so the intent must carry it before
     * onCreate runs.
     */
    private lateinit var mData : CigarHouseDataBean
    lateinit var id : String
    /**
     * 0f means no grade has been given yet, and the submit handler treats it as missing.
     */
    var grade : Float = 0f
    var tagsData = arrayListOf<TagsBean>()
    /**
     * Holds the ids of the selected tags, at most three, in the order they were picked.
     */
    var tagList = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cigar_score)
        Log.e("ScoreDebug","into")
        initView()
        initData()
    }

    fun initView(){
        id = intent.getStringExtra("id")
        mData = intent.extras.getParcelable<Parcelable>("mData") as CigarHouseDataBean
        center_txt.text = ""
        left_img.setImageResource(R.drawable.xj_nav_back_black)
        left_img.onClick {
            finish()
        }

        right_txt.text = "提交"
        right_txt.onClick {
            if(grade==0f){
                toast("请评分")
                return@onClick
            }
            if(tagList.size==0){
                toast("请选择风格")
                return@onClick
            }
            // selected tag ids joined with commas
            var tags = ""
            for (i in 0 until tagList.size){
                tags += tagList[i] + ","
            }
            // The trailing comma is cut off, so ids "a" and "b" build "a,b," and send "a,b"; the
            // earlier size check means the string is never empty here.
            presenter.cigarJudge(this@CigarScoreActivity,grade.toString(),id,tags.substring(0,tags.length-1))
        }

        GlideUtils.loadFitXYImage(this,mData.thumbnail_src,cigar_img)
        cigar_name.text = mData.title
        ratingbar.setOnRatingChangeListener { ratingCount ->
            grade = Math.round(ratingCount).toFloat()
            ratingbar.setStar(grade)
        }
    }
    fun initData(){
        presenter.getTags(this)
    }

    /**
     * Appends the fetched tags and attaches a new three-column grid adapter over tagsData.
     */
    fun resultTag(t: ArrayList<TagsBean>) {
        tagsData.addAll(t)
        var adapter = CigarTagsAdapter(this,R.layout.item_trade,tagsData)
        mRecycleView.layoutManager = GridLayoutManager(this,3)
        mRecycleView.isFocusable = false
        mRecycleView.addItemDecoration(VSpacesItemDecoration())
        mRecycleView.setHasFixedSize(true)
        mRecycleView.adapter = adapter
        adapter.setOnItemChildClickListener(this)
    }

    fun judgeResult(msg:String){
        toast(msg)
        // The result code is set whether or not the activity closes.
        setResult(10011)
        // Only this exact message keeps the screen open; any other reply closes it.
        if(msg!="今天已经打过分了！"){
            finish()
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        when(view!!.id){
            content.id-> {
                // The flag is flipped first and flipped back when a fourth tag is refused, so the
                // flag and tagList stay in agreement.
                tagsData[position].is_select = !tagsData[position].is_select
                if(tagList.contains(tagsData[position].id)){
                    tagList.remove(tagsData[position].id)
                }else {
                    if(tagList.size>=3){
                        toast("最多选择3个")
                        tagsData[position].is_select = !tagsData[position].is_select
                        return
                    }
                    tagList.add(tagsData[position].id)
                }
                adapter?.notifyDataSetChanged()
            }
        }
    }
}
