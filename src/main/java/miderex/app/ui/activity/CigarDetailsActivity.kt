/*
 * Shows one cigar's details from the CigarHouseDataBean passed in the intent, together with two
 * comment lists and the user's own score. onCreate reads the "id" and "mData" extras. initView
 * then wires the header and buttons, and initData builds the content and asks the presenter for
 * the score, which myScoreResult displays. Both CommentFragment instances share the fContent
 * container, and currentFragment tracks the visible one so onClick can switch between them and
 * onActivityResult can refresh it. Child screens for commenting and scoring report back through
 * onActivityResult, which branches on the result code they return.
 */
package miderex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import miderex.app.R
import miderex.app.common.BaseActivity
import miderex.app.data.bean.CigarHouseDataBean
import miderex.app.data.bean.Image
import miderex.app.data.bean.myScoreBean
import miderex.app.mvp.impls.CigarDetailsPresenter
import miderex.app.ui.fragment.CommentFragment
import miderex.app.utils.ContentUtils
import miderex.app.utils.GlideUtils
import miderex.app.utils.ScreenUtils
import miderex.app.utils.ShareDialog

import com.sendtion.xrichtext.IImageLoader
import com.sendtion.xrichtext.XRichText

import kotlinx.android.synthetic.main.activity_cigar_details.*

import me.yokeyword.fragmentation.ISupportFragment

import org.jetbrains.anko.sdk25.coroutines.onClick

class CigarDetailsActivity : BaseActivity<CigarDetailsPresenter>(),View.OnClickListener {

    private var shareDialog: ShareDialog? = null        //分享dialog
    /**
     * Copy of mData.images that the rich text image loader searches by url to find each picture's
     * width and height.
     */
    private val imageArray = ArrayList<Image>()
    lateinit var id: String
    /**
     * Both comment lists are created up front and differ only in the "type" argument set in
     * showContent, "new" or "hot".
     */
    private var newFragment: CommentFragment = CommentFragment()
    private var hotFragment: CommentFragment = CommentFragment()
    /**
     * Holds whichever comment fragment is visible; initData sets it before any click or result can
     * read it.
     */
    private lateinit var currentFragment: ISupportFragment              //当前Fragment
    private lateinit var mData: CigarHouseDataBean
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cigar_details)
        id=intent.getStringExtra("id")
        // Throws if the intent carries no extras; showContent also assumes images and tagsList are
        // non-null.
        mData = intent.extras!!.getParcelable<CigarHouseDataBean>("mData") as CigarHouseDataBean
        initView()
        initData()
    }

    fun initView(){
        center_txt.text =""
        left_img.setImageResource(R.drawable.xj_nav_back_black)
        left_img.onClick {
            finish()
        }

        right_txt.text="我来打分"
        right_txt.onClick {
            try {
                val intent= Intent(this@CigarDetailsActivity,CigarScoreActivity::class.java)
                intent.putExtra("id",id)
                val bundle = Bundle()
                bundle.putParcelable("mData", mData)
                intent.putExtras(bundle)
                // Request code 10011; onActivityResult reloads the score when the score screen
                // returns result code 10011.
                startActivityForResult(intent,10011)
            }catch (e: Exception){
                e.printStackTrace()
            }

        }
        // The score text is shown, while the user's own score row stays hidden until myScoreResult
        // fills it.
        imageLy.visibility = View.GONE
        cigarCount.visibility = View.GONE
        mChange.visibility = View.GONE
        mScore.visibility = View.VISIBLE
        myScore_rl.visibility = View.GONE

        comment_content.setOnClickListener(this)
        hotBtn.setOnClickListener(this)
        newBtn.setOnClickListener(this)
        mComment.setOnClickListener(this)
        mCollect.setOnClickListener(this)
        mShare.setOnClickListener(this)

        commentTitle.text="评论"
    }

    private fun initData() {
        currentFragment = newFragment
        showContent()
        // Runs after showContent, so the fragments and base data are already on screen when the
        // score request is made.
        presenter.myScore(this@CigarDetailsActivity,id)
    }

    /**
     * Registers a global XRichText loader that sizes each image to full screen width while keeping
     * its aspect ratio; for example, an 800x600 image on a 1080 px screen gets height 1080*600/800
     * = 810. Urls not in imageArray load nothing, and a url listed twice is loaded once per match.
     */
    private fun initImageLoader() {
        XRichText.getInstance().setImageLoader(object : IImageLoader{
            override fun loadImage(url: String?, imageView: ImageView?, displayWidth: Int) {
                for (i in 0 until imageArray.size){
                    if (imageArray[i].url == url){

                        val mWidth = ScreenUtils.getScreenWidth(this@CigarDetailsActivity)
                        val mHeight = mWidth * (imageArray[i].height.toFloat() / imageArray[i].width)

                        GlideUtils.loadThumbnailImage(this@CigarDetailsActivity, url, imageView!!, mWidth, mHeight.toInt())
                    }
                }
            }

        })
    }

    /**
     * Makes the user's score row visible and fills the nickname, avatar and stars from the bean;
     * this grade goes to the stars unhalved, unlike the overall grade in showContent.
     */
    fun myScoreResult(t: myScoreBean){
        myScore_rl.visibility = View.VISIBLE
        nickname.text=t.userInfo.user_nicename
        val headUrl = t.userInfo.avatar
        GlideUtils.loadNormalImage(this@CigarDetailsActivity, headUrl, head_img)
        myscore_ratingbar.setStar(t.grade.toFloat())
    }


    /**
     * 显示帖子详情数据
     */
    private fun showContent(){
        //传值
        val bundle1 = Bundle()
        bundle1.putString("type", "new")
        bundle1.putString("authorId", "cigar")
        bundle1.putString("qid", id)
        bundle1.putString("question_id", "")
        newFragment.arguments = bundle1

        val bundle2 = Bundle()
        bundle2.putString("type", "hot")
        bundle2.putString("authorId", "cigar")
        bundle2.putString("qid", id)
        bundle2.putString("question_id", "")
        hotFragment.arguments = bundle2

        newBtn.setBackgroundResource(R.drawable.shape_round_search)
        hotBtn.setBackgroundResource(0)
        // Adds both fragments to fContent with position 0, the new list, shown first; the hot list
        // stays hidden until hotBtn is tapped.
        mDelegate.loadMultipleRootFragment(R.id.fContent, 0, newFragment, hotFragment)
        currentFragment = newFragment
        mDelegate.showHideFragment(newFragment)

        // Filled before initImageLoader so the loader can match urls; the list is never cleared,
        // so it relies on showContent running once.
        for (i in 0 until mData.images!!.size){
            imageArray.add(mData.images!![i])
        }
        initImageLoader()
        GlideUtils.loadFitXYImage(this@CigarDetailsActivity, mData.thumbnail_src, cigar_img)
        /**雪茄名称*/
        cigar_name.text = mData.title
        /**评分*/
        ratingbar.setStar((mData.grade.toFloat())/2)
        // The stars above use half the grade, so a grade of "8.6" shows 4.3 stars, while this text
        // shows "8.6" unchanged.
        mScore.text=mData.grade
        /**标签*/
        var i = 0
        // All three tag views start invisible but keep their space; the loop reveals one per tag,
        // so two tags show tag1 and tag2, and tags past the third are skipped.
        tag1.visibility=View.INVISIBLE
        tag2.visibility=View.INVISIBLE
        tag3.visibility=View.INVISIBLE
        while (i<mData.tagsList!!.size){
            when(i){
             0->{
                 tag1.visibility=View.VISIBLE
                 tag1.text=mData.tagsList!![i].tags_name
             }
            1->{
                tag2.visibility=View.VISIBLE
                tag2.text=mData.tagsList!![i].tags_name
            }
            2->{
                tag3.visibility=View.VISIBLE
                tag3.text=mData.tagsList!![i].tags_name
            }
        }
            i++
        }

        line1.text = "型号："+mData.kougan+"  起始年份："+mData.years+"  产地："+mData.place_name+"  风味："+mData.fengwei
        line2.text = "长度："+mData.width_name+"  环经："+mData.ring_radius_name
        /**雪茄详情*/
        ContentUtils.showCigarTextData(this@CigarDetailsActivity,tv_note_content,mData)
        // An empty count becomes "0" so that the +1 in onActivityResult can parse it as an
        // integer.
        if (mData.comment_count==""){
            mData.comment_count="0"
        }
        commentCountCigar.visibility=View.VISIBLE
        commentCountCigar.text =mData.comment_count

    }

    /**
     * Both tab buttons update the highlight on every tap but only switch fragments when the
     * selection changes.
     */
    override fun onClick(v: View?) {
        when(v){
            hotBtn-> {
                hotBtn.setBackgroundResource(R.drawable.shape_round_search)
                newBtn.setBackgroundResource(0)
                if (currentFragment != hotFragment) {
                    currentFragment = hotFragment
                    mDelegate.showHideFragment(currentFragment)
                }
            }
            newBtn->{
                newBtn.setBackgroundResource(R.drawable.shape_round_search)
                hotBtn.setBackgroundResource(0)
                if (currentFragment != newFragment) {
                    currentFragment = newFragment
                    mDelegate.showHideFragment(currentFragment)
                }

            }
            comment_content->{
                val intent= Intent(this,PushCommentActivity::class.java)
                intent.putExtra("id",id)
                intent.putExtra("uid","cigar")
                intent.putExtra("parentid","")
                // Request code 1001; a comment screen result code of 1001 triggers the list reload
                // and count increase in onActivityResult.
                startActivityForResult(intent,1001)
            }

            mComment->{
                val intent= Intent(this,CommentOneActivity::class.java)
                intent.putExtra("post_id",id)
                intent.putExtra("u_id","cigar")
                intent.putExtra("question_id","")
                intent.putExtra("authorType", "cigar")
                startActivity(intent)
            }
            mCollect->{
                // Passes the brand, norms, packing and year ids separately, along with the whole
                // mData parcel.
                val intent = Intent(this, CigarAddActivity::class.java)
                intent.putExtra("brand_id",mData.brand)
                intent.putExtra("norms_id",mData.norms_id)
                intent.putExtra("package_id",mData.packing_id)
                intent.putExtra("year",mData.year)
                val bundle = Bundle()
                bundle.putParcelable("mData", mData)
                intent.putExtras(bundle)
                startActivity(intent)
            }
            mShare->{
                val text = mData.title
                val title = mData.title
                val url = mData.share_url
                val icon = mData.thumbnail_src
                // Kept in a field so onActivityResult can hand the share flow's result back to
                // this dialog.
                shareDialog = ShareDialog(this, R.style.editDialog, text, title, url, icon)
                shareDialog!!.hideJubao()
                shareDialog!!.show()
            }
        }

    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The branch is chosen by the result code the child returns; 1001 reloads the visible
        // comment list and adds one to the shown count, so "5" becomes "6".
        if (resultCode==1001){
            var currentFragment = this.currentFragment as CommentFragment
            currentFragment.initData()
            commentCountCigar.text=(commentCountCigar.text.toString().toInt()+1).toString()
        }else if (resultCode==10011){
             presenter.myScore(this@CigarDetailsActivity,id)
        }else {
            try {
                var currentFragment = this.currentFragment as CommentFragment
                // Any other result goes first to the visible fragment's dialog; a null dialog or
                // failed cast throws, and the exception is ignored.
                currentFragment.dialog!!.onActivityResult(requestCode,resultCode, data)
            }catch (e:Exception){}
            try {
                if (shareDialog != null) {
                    shareDialog!!.tencentOnActivityResult(requestCode,resultCode, data)
                    // Cleared after forwarding so that a later result is not passed to an old
                    // dialog.
                    shareDialog = null
                }
            }catch (e:Exception){}
        }
    }


}
