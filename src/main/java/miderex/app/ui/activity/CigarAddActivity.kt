/*
 * Adds a cigar to the user's collection, or updates an existing entry, from a form with a star
 * rating, up to three tags, an amount, a note and up to four images. onCreate runs initData, which
 * fills mData from the intent extras and requests the tag list, and then initView, which fills the
 * form and wires every click handler. resultTag builds the tag grid, and resultAdd closes the
 * related screens once a save has completed. The listeners and the save handler share grade,
 * tagList and imageMap. The dialog field receives the permission and activity results.
 */
package miderex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.MotionEvent
import android.view.View
import miderex.app.R
import miderex.app.common.AppManager
import miderex.app.common.BaseActivity
import miderex.app.common.BasePreference
import miderex.app.data.bean.CigarHouseDataBean
import miderex.app.data.bean.TagsBean
import miderex.app.data.bean.WareHouseDataBean
import miderex.app.decoration.VSpacesItemDecoration
import miderex.app.ext.toast
import miderex.app.mvp.impls.CigarInfoPresenter
import miderex.app.ui.adapter.CigarTagsAdapter
import miderex.app.utils.GlideUtils
import miderex.app.utils.ImageDialog
import miderex.app.utils.ScreenUtils
import miderex.app.utils.Utils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.hedgehog.ratingbar.RatingBar
import kotlinx.android.synthetic.main.activity_cigar_add_info.*
import kotlinx.android.synthetic.main.item_trade.*
import org.devio.takephoto.permission.PermissionManager
import org.jetbrains.anko.sdk25.coroutines.onClick

class CigarAddActivity : BaseActivity<CigarInfoPresenter>(), BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Holds the values shown on the form; in update mode initData copies them from mDataInfo.
     */
    var mData: CigarHouseDataBean = CigarHouseDataBean()
    var tagsData = ArrayList<TagsBean>()
    /**
     * Ids of the selected tags: onItemChildClick adds ids up to a limit of three, and resultTag
     * preselects ids from mDataInfo.
     */
    var tagList = ArrayList<String>()
    /**
     * Rating on the star bar's scale; it starts at the stored grade divided by two, so "8" becomes
     * 4.0.
     */
    var grade: Float = 0.toFloat()
    /**
     * Set only when the intent carries "mDataInfo"; the save handler uses the presence of that
     * extra to choose update over add.
     */
    private lateinit var mDataInfo: WareHouseDataBean
    var amount: String = ""
    var brand_id: String = ""
    var cigar_id: String = ""
    var default: String = ""
    var norms_id: String = ""
    var tags: String = ""
    var width: String = ""
    var package_id: String = ""
    var year: String = ""
    var ring_radius: String = ""
    /**
     * Maps image slot 1 to 4 to an image value; the map is passed into each ImageDialog, and a
     * cover click removes that slot's key.
     */
    private var imageMap = HashMap<Int, String>()
    /**
     * The last ImageDialog opened; permission and activity results go to it.
     */
    private var dialog: ImageDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cigar_add_info)
        // initData must run first because initView reads mData.
        initData()
        initView()
    }

    fun initView() {
        try {
            center_txt.text = "添加到我的库"
            left_img.setImageResource(R.drawable.xj_nav_back_black)

            left_img.onClick {
                finish()
            }

            right_txt.text = "保存"
            right_txt.onClick {
                ScreenUtils.hideKeyBoard(this@CigarAddActivity)
                val len = tagList.size
                tags = ""
                // Joins the tag ids with commas, for example ["3","7"] gives "3,7,", and the trim
                // below makes it "3,7".
                for (i in 0 until len) {
                    tags += tagList[i] + ","
                }

                amount = mAmount.text.toString()
                cigar_id = mData.id
                default = mDefault.text.toString()
                if (tags.isNotEmpty()) {
                    tags = tags.substring(0, (tags.length - 1))
                }
                width = mData.width_name
                year = mData.years
                ring_radius = mData.ring_radius_name

                var imgs = ""
                if (null != dialog) {
                    // Builds a bracketed list of quoted values, for example values a and b give
                    // ["a","b"]; the order follows HashMap iteration, not slot number, and no
                    // images leave imgs as "".
                    for ((_, value) in imageMap) {
                        imgs += "\"$value\","
                    }
                    if (imgs.isNotEmpty()) {
                        imgs = "[" + imgs.substring(0, imgs.length - 1) + "]"
                    }
                }
                // Update path: the ids come from mDataInfo, and grade and tags are sent without
                // the checks the add path makes.
                if (intent.hasExtra("mDataInfo")) {
                    brand_id = mDataInfo.brand
                    norms_id = mDataInfo.norms_id
                    package_id = mDataInfo.packing_id
                    presenter.cigarUpdate(this@CigarAddActivity, amount, brand_id, mDataInfo.id, default, norms_id, grade.toString(), tags, width, mDataInfo.title, "", year, ring_radius, imgs)
                } else {
                    // Add path: the save needs a grade above zero and at least one tag, otherwise
                    // a toast shows and nothing is sent.
                    brand_id = intent.getStringExtra("brand_id")
                    norms_id = intent.getStringExtra("norms_id")
                    package_id = intent.getStringExtra("package_id")
                    if (grade <= 0) {
                        toast("请选择分数")
                        return@onClick
                    }
                    if (tags.isEmpty()) {
                        toast("请选择标签")
                        return@onClick
                    }
                    presenter.addCigar(this@CigarAddActivity, amount, brand_id, cigar_id, default, norms_id, grade.toString(), tags, width, package_id, "", intent.getStringExtra("year"), ring_radius, imgs)
                }

            }
            GlideUtils.loadFitXYImage(this, mData.thumbnail_src, cigar_img)
            cigar_name.text = mData.title

            // A null grade becomes "0" so that toFloat below can parse it; add mode already set it
            // to "0" in initData.
            if (mData.grade == null) {
                mData.grade = "0"
            }
            // The stored grade is on a doubled scale, so it is halved for the star bar.
            ratingbar.setStar(mData.grade.toFloat() / 2)
            grade = mData.grade.toFloat() / 2
            // A zero amount leaves the field blank; a non-numeric amount throws here, and the
            // outer catch skips the rest of the setup.
            if (Integer.parseInt(mData.amount) != 0)
                mAmount.setText(mData.amount)
            mDefault.setText(mData.content)

            ratingbar.setOnRatingChangeListener(object : RatingBar.OnRatingChangeListener {
                override fun onRatingChange(f: Float) {
                    // Rounds to a whole star, so 3.5 becomes 4.0, and shows the rounded value
                    // again.
                    grade = Math.round(f).toFloat()
                    ratingbar.setStar(grade)
                }

            })

            // Each slot opens a new dialog that gets imageMap and its own slot number, plus the
            // image and cover views it should update.
            mImg1.onClick {
                dialog = ImageDialog(this@CigarAddActivity, R.style.editDialog, null, 0, imageMap, 1)
                dialog!!.setImageView(mImg1, mCover1)
                dialog!!.show()
            }
            mImg2.onClick {
                dialog = ImageDialog(this@CigarAddActivity, R.style.editDialog, null, 0, imageMap, 2)
                dialog!!.setImageView(mImg2, mCover2)
                dialog!!.show()
            }
            mImg3.onClick {
                dialog = ImageDialog(this@CigarAddActivity, R.style.editDialog, null, 0, imageMap, 3)
                dialog!!.setImageView(mImg3, mCover3)
                dialog!!.show()
            }
            mImg4.onClick {
                dialog = ImageDialog(this@CigarAddActivity, R.style.editDialog, null, 0, imageMap, 4)
                dialog!!.setImageView(mImg4, mCover4)
                dialog!!.show()
            }
            // Clearing a slot restores the placeholder, hides the cover and removes that slot's
            // entry, so the image is not sent.
            mCover1.onClick {
                mImg1.setImageResource(R.drawable.cigar_house_cell_add)
                mCover1.visibility = View.INVISIBLE
                imageMap.remove(1)
            }
            mCover2.onClick {
                mImg2.setImageResource(R.drawable.cigar_house_cell_add)
                mCover2.visibility = View.INVISIBLE
                imageMap.remove(2)
            }
            mCover3.onClick {
                mImg3.setImageResource(R.drawable.cigar_house_cell_add)
                mCover3.visibility = View.INVISIBLE
                imageMap.remove(3)
            }
            mCover4.onClick {
                mImg4.setImageResource(R.drawable.cigar_house_cell_add)
                mCover4.visibility = View.INVISIBLE
                imageMap.remove(4)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun initData() {
        // With "mData" the form is in add mode and the grade is reset to "0"; with "mDataInfo" its
        // fields are copied into mData.
        if (intent.hasExtra("mData")) {
            mData = intent.extras.getParcelable("mData") as CigarHouseDataBean
            mData.grade = "0"
        } else if (intent.hasExtra("mDataInfo")) {
            mDataInfo = intent.extras.getParcelable("mDataInfo") as WareHouseDataBean
            mData.id = mDataInfo.id
            mData.years = mDataInfo.years
            mData.place_name = mDataInfo.place_name
            mData.ring_radius_name = mDataInfo.ring_radius_name
            mData.thumbnail_src = mDataInfo.thumbnail_src
            mData.title = mDataInfo.title
            mData.width_name = mDataInfo.width_name
            mData.price = mDataInfo.price
            mData.amount = mDataInfo.amount
            mData.place_name = mDataInfo.place_name
            mData.grade = mDataInfo.grade
            mData.content = mDataInfo.content
        }
        // Tags are requested in both modes; resultTag handles the list that comes back.
        presenter.getTags(this)

    }

    /**
     * Receives the tag list and marks each tag whose title matches a tags_name in
     * mDataInfo.tagsList, adding its id to tagList.
     */
    fun resultTag(t: ArrayList<TagsBean>) {
        tagsData.addAll(t)
        try {
            // In add mode mDataInfo was never set, so reading it throws, and the empty catch skips
            // the preselection.
            if (mDataInfo != null) {
                val len = t.size
                for (i in 0 until len) {
                    val dataBeans = t[i]
                    val len2 = mDataInfo.tagsList.size
                    for (j in 0 until len2) {
                        if (dataBeans.title == mDataInfo.tagsList[j].tags_name) {
                            t[i].is_select = true
                            tagList.add(t[i].id)
                        }
                    }
                }
            }
        } catch (e: Exception) {

        }
        // The adapter gets tagsData, which holds the same objects as t, so the preselected flags
        // show in the three-column grid.
        val adapter = CigarTagsAdapter(this, R.layout.item_trade, tagsData)
        mRecycleView.layoutManager = GridLayoutManager(this, 3)
        mRecycleView.isFocusable = false
        mRecycleView.addItemDecoration(VSpacesItemDecoration(0, 1, null))
        mRecycleView.setHasFixedSize(true)
        mRecycleView.adapter = adapter
        adapter.onItemChildClickListener = this

    }

    fun resultAdd() {
        toast("操作成功")
        // After a save, closes two screens by class name, sets isWareFresh for other screens to
        // read, and finishes this one.
        AppManager.getInstance().closeActivityByName("miderex.app.ui.activity.CigarInfoAddActivity")
        AppManager.getInstance().closeActivityByName("miderex.app.ui.activity.CigarItemActivity")

        BasePreference.isWareFresh = true
        finish()
    }

    /**
     * The selection flag is flipped first; a fourth tag is refused by flipping it back, for
     * example when tagList already holds three ids.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        if (view!!.id == content.id) {
            tagsData[position].is_select = !tagsData[position].is_select
            if (tagList.contains(tagsData[position].id)) {
                tagList.remove(tagsData[position].id)
            } else {
                if (tagList.size >= 3) {
                    toast("最多选择3个")
                    tagsData[position].is_select = !tagsData[position].is_select
                    return
                }
                tagList.add(tagsData[position].id)
            }
            adapter?.notifyDataSetChanged()
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {

        // Scroll events pass through unchanged; a touch-down while a view has focus hides the
        // keyboard, and every event is still passed on.
        if (event != null && event.action == MotionEvent.ACTION_SCROLL) {
            // allow scroll
        } else if (event != null && event.action == MotionEvent.ACTION_DOWN) {
            val v: View? = this.currentFocus

            if (v != null && v.windowToken != null) {
                Utils.hideKeyboard(mDefault)
            }
        }
        return super.dispatchTouchEvent(event)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Turns the result into a permission type and hands it to the dialog with the dialog's
        // invokeParam, so a dialog must already exist.
        val type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionManager.handlePermissionsResult(this, type, dialog!!.invokeParam, dialog)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes camera or gallery results to the dialog when one has been opened.
        dialog?.onResult(requestCode, resultCode, data)
    }

}
