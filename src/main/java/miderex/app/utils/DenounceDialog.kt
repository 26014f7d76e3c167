/*
 * A bottom-anchored report dialog: the user picks one reason from a list, types a description,
 * attaches up to four photos, and submits. setData wires the list and the photo slots after the
 * dialog is shown. Each photo slot opens an ImageDialog that shares imageMap, which is keyed by
 * slot number 1–4. On submit, the selected category id, the text and the photo values (as a
 * JSON-style array string) go to the denounce endpoint. The host Activity must forward permission
 * and activity results here so they reach the last opened ImageDialog.
 */
package miderex.app.utils

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.annotation.StyleRes
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import miderex.app.R
import miderex.app.data.api.ApiInterface
import miderex.app.data.bean.DenouceBean
import miderex.app.data.resp.BaseResp
import miderex.app.ext.convert
import miderex.app.ext.toast
import miderex.app.net.RetrofitFactory
import miderex.app.rx.BaseSubscriber
import miderex.app.ui.adapter.DenouceAdapter

import com.chad.library.adapter.base.BaseQuickAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.dialog_denounce.*

import org.devio.takephoto.app.TakePhoto
import org.devio.takephoto.permission.PermissionManager
import org.jetbrains.anko.sdk25.coroutines.onClick

class DenounceDialog(var contexts: Activity, @StyleRes themeResId: Int) : Dialog(contexts, themeResId), BaseQuickAdapter.OnItemChildClickListener {
    private var dialog: ImageDialog? = null
    var mData = ArrayList<DenouceBean>()
    /**
     * Stays "0" until a reason row is tapped.
     */
    private var reasonId = "0"
    /**
     * Keys are photo slot numbers 1–4. Clearing a slot removes its key, so the map holds only
     * slots that are still filled.
     */
    private var imageMap = HashMap<Int, String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_denounce)
        setCanceledOnTouchOutside(true)
        // Width fills the screen and height wraps the content, so together with BOTTOM gravity the
        // dialog shows as a bottom sheet.
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window!!.setGravity(Gravity.BOTTOM)

        mClose.onClick {
            dismiss()
        }

    }

    /**
     * Uses the synthetic views inflated in onCreate, so it must be called after the dialog has
     * been shown. Each call replaces the list data and all click listeners.
     */
    fun setData(t: ArrayList<DenouceBean>, id: String) {
        mData = t
        var adapter = DenouceAdapter(context, R.layout.item_denouce, mData)
        mRecycleView.layoutManager = LinearLayoutManager(context)
        mRecycleView.isFocusable = false
        mRecycleView.setHasFixedSize(true)
        mRecycleView.adapter = adapter
        adapter.setOnItemChildClickListener(this)
        mImg1.onClick {
            // A new ImageDialog is created on every tap. It receives the shared imageMap and this
            // slot's number, and the latest one is kept in dialog.
            dialog = ImageDialog(contexts, R.style.editDialog, null, 0, imageMap, 1)
            dialog!!.setImageView(mImg1, mCover1)
            dialog!!.show()
        }
        mImg2.onClick {
            dialog = ImageDialog(contexts, R.style.editDialog, null, 0, imageMap, 2)
            dialog!!.setImageView(mImg2, mCover2)
            dialog!!.show()
        }
        mImg3.onClick {
            dialog = ImageDialog(contexts, R.style.editDialog, null, 0, imageMap, 3)
            dialog!!.setImageView(mImg3, mCover3)
            dialog!!.show()
        }
        mImg4.onClick {
            dialog = ImageDialog(contexts, R.style.editDialog, null, 0, imageMap, 4)
            dialog!!.setImageView(mImg4, mCover4)
            dialog!!.show()
        }

        mCover1.onClick {
            // Puts back the "add" placeholder and hides the cover, so the slot looks empty again.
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

        mSubmit.onClick {
            //举报内容
            val content = reason.text.toString()
            //分类id
            val reason = reasonId
            //图片数组
            var photo = ""
            // Photos are collected only if some ImageDialog has been opened. If none was, or the
            // map is empty, photo stays "".
            if (dialog != null) {
                for (entry in imageMap.entries) {
                    photo += "\"${entry.value}\","
                }
                if (!photo.isEmpty()) {
                    // Drops the trailing comma and wraps the list. For example, {1:"a", 3:"b"}
                    // builds "a","b", and then becomes ["a","b"]. The order follows HashMap
                    // iteration.
                    photo = "[" + photo.substring(0, photo.length - 1) + "]"
                }
            }
            denounce(content, id, photo, reason)
        }


    }


    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        var viewId = view?.id

        // Only clicks on the child view whose id matches mDenouce change the selection.
        if (viewId == findViewById<TextView>(R.id.mDenouce).id) {
            for (i in 0..(mData.size - 1)) {
                mData[i].isSelect = false
            }
            // All rows were just cleared, so the tapped row always ends up selected. This gives
            // single-choice behaviour.
            mData[position].isSelect = !mData[position].isSelect
            reasonId = mData[position].category_id
            adapter?.notifyDataSetChanged()
        }
    }


    fun denounce(content: String, id: String, photo: String, reason: String) {
        val mApiService = RetrofitFactory().create(ApiInterface::class.java)
        // The request runs on the IO scheduler and results arrive on the main thread, so the toast
        // and dismiss can touch the UI. Errors get only BaseSubscriber's own handling.
        mApiService!!.denounce(content, id, photo, reason).convert()
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(object : BaseSubscriber<BaseResp<String>>() {
                    override fun onNext(t: BaseResp<String>) {
                        super.onNext(t)
                        context.applicationContext.toast("举报成功，我们将尽快处理")
                        dismiss()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }

                })
    }


    /**
     * Needs an ImageDialog to have been opened; otherwise dialog!! throws. The cast assumes
     * ImageDialog implements TakePhoto.TakeResultListener.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionManager.handlePermissionsResult(contexts, type, dialog!!.invokeParam, dialog as TakePhoto.TakeResultListener)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Passes the result to the most recently created ImageDialog.
        dialog!!.onResult(requestCode, resultCode, data)
    }
}
