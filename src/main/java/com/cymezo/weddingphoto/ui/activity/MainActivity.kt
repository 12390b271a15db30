package com.cymezo.weddingphoto.ui.activity

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import com.cymezo.weddingphoto.R
import com.cymezo.weddingphoto.data.ProductResponse
import com.cymezo.weddingphoto.ui.base.BaseActivity
import com.cymezo.weddingphoto.utils.DebouncedClickListener
import com.cymezo.weddingphoto.utils.ImageUtils
import com.cymezo.weddingphoto.utils.LoadingDialogManager
import com.cymezo.weddingphoto.viewModel.MainViewModel
import com.huantansheng.easyphotos.models.album.entity.Photo
import kotlinx.android.synthetic.main.activity_main.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.java.KoinJavaComponent

/**
 * Launcher: picks a photo, has it made into the wedding photo and opens the preview; also leads
 * to the order list.
 */
class MainActivity : BaseActivity() {

    /**
     * viewModel() scopes the model to this activity, so it outlives a rotation.
     */
    private val mModel: MainViewModel by viewModel()

    /**
     * The shared product the preview pages read.
     */
    private val productResponse: ProductResponse by KoinJavaComponent.inject(ProductResponse::class.java)

    override fun getView(): Int {
        return R.layout.activity_main
    }

    override fun initUI() {
    }

    override fun initViewModel() {
        // Posted once polling has the finished photo; the preview reads the product from the
        // shared bean and the key and task id from its extras.
        mModel.productResponse.observe(this, Observer {
            // Set before startActivity so the preview finds the result already in place.
            productResponse.result = it.result
            startActivity(Intent(this@MainActivity, PreviewActivity::class.java).apply {
                // Reads whatever key saveKey stored last.
                putExtra("key", mModel.taskRequest.key)
                putExtra("taskId", mModel.taskId)
            })
        })

        // These three start in this order, but their replies may arrive in any order.
        mModel.appSwitch()
        mModel.loginLink()
        mModel.grant()
    }

    override fun initEvent() {
        btn_make_photo.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View) {
                ImageUtils.pickImage(this@MainActivity, object : d.b.a.d.b() {
                    override fun onResult(photos: ArrayList<Photo>, isOriginal: Boolean) {
                        // A rejected picture has already been reported by a toast.
                        val bitmap = ImageUtils.loadBitmapFromPhotos(photos) ?: return
                        LoadingDialogManager.showLoadingWithTip(this@MainActivity, "正在制作照片...")
                        mModel.upImage(bitmap)
                    }

                    // Nothing to undo: no loading dialog is shown before a photo is picked.
                    override fun onCancel() {
                    }
                })
            }
        })

        btn_my_orders.setOnClickListener {
            startActivity(Intent(this@MainActivity, OrderListActivity::class.java))
        }
    }
}
