package com.cymezo.weddingphoto.ui.activity

import com.cymezo.weddingphoto.R
import com.cymezo.weddingphoto.ui.base.BaseActivity
import com.cymezo.weddingphoto.utils.DialogManager
import kotlinx.android.synthetic.main.activity_permission_grant.*

/**
 * Shows why a permission is needed while the system asks for it, then answers the screen that
 * started it through DialogManager: cancel when the permission is granted, confirm when it was
 * refused for good (that screen then sends the user to the settings).
 */
class PermissionGrantActivity : BaseActivity() {

    override fun getView(): Int {
        return R.layout.activity_permission_grant
    }

    override fun initUI() {
        // The extra keys must match the caller's exactly; a missing extra leaves the text empty.
        tv_permission_name.text = intent.getStringExtra("intentnName")
        tv_permission_desc.text = intent.getStringExtra("intentnDesc")
    }

    override fun initEvent() {
        // A missing request code becomes 0. The second callback only closes this screen and sends
        // the caller no answer.
        getPermissionHelper()?.requestPermissionOnUiThread(
            true,
            intent.getIntExtra("intentPermissionCode", 0),
            intent.getStringExtra("intentPermission") ?: "",
            {
                DialogManager.obtain(this)?.cancel()
                finish()
            },
            {
                finish()
            },
            {
                DialogManager.obtain(this)?.confirm()
                finish()
            },
            intent.getStringExtra("intentnDesc")
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Forwarded so the helper can match the request code to the callbacks it keeps; note its
        // argument order differs.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        getPermissionHelper()?.onRequestPermissionsResult(requestCode, grantResults, permissions)
    }
}
