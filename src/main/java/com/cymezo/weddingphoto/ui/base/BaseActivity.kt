package com.cymezo.weddingphoto.ui.base

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import com.cymezo.weddingphoto.utils.PermissionHelper

abstract class BaseActivity : AppCompatActivity() {

    /**
     * One helper per activity, so the callbacks it keeps by request code stay with this screen.
     */
    private val mPermissionHelper: PermissionHelper by lazy { PermissionHelper(this) }

    abstract fun getView(): Int

    abstract fun initUI()

    abstract fun initEvent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before initView, so the views exist when initUI runs.
        setContentView(getView())
        initView()
        // initView may finish the activity (no data to show); nothing else runs then.
        if (!isFinishing) {
            initViewModel()
            initEvent()
        }
    }

    open fun initView() {
        initUI()
    }

    /**
     * Hook for subclasses; runs only if initView left the activity unfinished.
     */
    open fun initViewModel() {
    }

    /**
     * The return type is nullable, yet the lazy helper is always present.
     */
    fun getPermissionHelper(): PermissionHelper? {
        return mPermissionHelper
    }

    /**
     * Opens the system page with this app's details, where its permissions can be switched on.
     */
    fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", packageName, null)
        startActivity(intent)
    }

    /**
     * Same as openAppSettings.
     */
    fun openPermissionSetting() {
        openAppSettings()
    }

    /**
     * Called by PermissionHelper after the permission screen was confirmed; screens override it
     * when they need to act on that.
     */
    open fun onPermissionDialogConfirmed() {
    }
}
