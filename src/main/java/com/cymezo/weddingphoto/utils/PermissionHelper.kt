/*
 * Runs runtime permission requests for one BaseActivity and reports each outcome through one of
 * four callbacks, stored per request code. Both request methods first settle the easy cases: below
 * Android M, or a permission already held, counts as granted, and a null rationale counts as
 * denied. requestPermission then reads a persisted denial count into AppConfig and either answers
 * onNoDenied or starts PermissionGrantActivity, leaving the outcome to a DialogManager listener.
 * requestPermissionOnUiThread asks the system directly, and onRequestPermissionsResult maps the
 * system answer back to the stored callback, counting a first permanent denial per permission.
 */
package com.cymezo.weddingphoto.utils

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.SparseArray
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.cymezo.weddingphoto.AppConfig
import com.cymezo.weddingphoto.R
import com.cymezo.weddingphoto.ui.activity.PermissionGrantActivity
import com.cymezo.weddingphoto.ui.base.BaseActivity

class PermissionHelper(private val activity: BaseActivity) {
    /**
     * Keyed by request code. A new request with the same code replaces the earlier callback, and
     * entries are not removed after a result.
     */
    private val callbacks = SparseArray<PermissionCallback?>()

    /**
     * onNoDenied is the third outcome besides granted and denied. It is used when a denial was
     * already counted, for codes without a counter, and when the grant screen's dialog is
     * confirmed.
     */
    interface PermissionCallback {
        fun onRationale()
        fun onGranted()
        fun onDenied()
        fun onNoDenied()
    }

    // callback stored by requestPermission
    private class ImmediatePermissionCallback internal constructor(
        private val grantAction: () -> Unit,
        private val denyAction: () -> Unit,
        private val noDeniedAction: () -> Unit,
        // note: we accept a nullable rationaleAction but in this path it may be null
        private val rationaleAction: (() -> Unit)?
    ) : PermissionCallback {
        override fun onNoDenied() {
            noDeniedAction()
        }

        override fun onGranted() {
            grantAction()
        }

        override fun onRationale() {
            // safe call, if rationaleAction is null we do nothing
            rationaleAction?.invoke()
        }

        override fun onDenied() {
            denyAction()
        }
    }

    /**
     * Forwards each outcome to its lambda, like the callback requestPermission builds;
     * requestPermissionOnUiThread stores this one.
     */
    private class UiPermissionCallback internal constructor(
        private val grantAction: () -> Unit,
        private val denyAction: () -> Unit,
        private val noDeniedAction: () -> Unit,
        private val rationaleAction: (() -> Unit)?
    ) : PermissionCallback {
        override fun onNoDenied() {
            noDeniedAction()
        }

        override fun onGranted() {
            grantAction()
        }

        override fun onRationale() {
            rationaleAction?.invoke()
        }

        override fun onDenied() {
            denyAction()
        }
    }


    /**
     * Unlike requestPermissionOnUiThread, this does not call ActivityCompat.requestPermissions.
     * After the early exits it either answers onNoDenied at once or starts PermissionGrantActivity
     * and leaves the answer to the DialogManager listener.
     */
    fun requestPermission(
        requestCode: Int,
        permission: String,
        onGrant: () -> Unit,
        onDeny: () -> Unit,
        onNoDenied: () -> Unit,
        rationale: String?,
        onRationale: (() -> Unit)? = null
    ) {

        val immediateCallback = ImmediatePermissionCallback(
            onGrant,
            onDeny,
            onNoDenied,
            onRationale
        )

        // keep it in the map
        callbacks.put(requestCode, immediateCallback)

        // Runtime permissions start at API 23 (M); below that, permissions are granted at install
        // time and count as held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            immediateCallback.onGranted()
            return
        }

        if (isPermissionGranted(permission)) {
            immediateCallback.onGranted()
            return
        }

        // A null rationale ends the request as denied before any counter is read or any screen is
        // started.
        if (rationale == null) {
            immediateCallback.onDenied()
            return
        }

        // Refreshes the in-memory counter for this code from AppPreferences, so canRequestAgain
        // sees denials recorded in earlier runs. Other codes, such as CODE_LOCATION, leave every
        // counter unchanged.
        if (requestCode == RequestCode.CODE_READ_STORAGE) {
            AppConfig.counterU = AppPreferences().getIntValue(Permission.READ_EXTERNAL_STORAGE)
        } else if (requestCode == RequestCode.CODE_CAMERA) {
            AppConfig.counterS = AppPreferences().getIntValue(Permission.CAMERA)
        } else if (requestCode == RequestCode.CODE_WRITE_STORAGE) {
            AppConfig.counterT = AppPreferences().getIntValue(Permission.WRITE_EXTERNAL_STORAGE)
        }
        // True means the permission is denied, the system would not show a rationale, and a denial
        // was already counted. The request then ends with onNoDenied and no screen is started.
        if (canRequestAgain(permission, requestCode)) {
            immediateCallback.onNoDenied()
            return
        }
        // The listener goes on the shared DialogManager, so it replaces any listener from an
        // earlier request and is what a later DialogManager.confirm or cancel reaches.
        val permissionDialogManager = DialogManager.obtain(activity)
        if (permissionDialogManager != null) permissionDialogManager.setListener(object :
            WeakActivityListener(activity) {
            override fun onConfirm() {
                super.onConfirm()
                immediateCallback.onNoDenied()
                activity.onPermissionDialogConfirmed()
            }

            override fun onCancel() {
                // Cancel reports onGranted only when the permission is held by now.
                if (isPermissionGranted(permission)) immediateCallback.onGranted()
                else immediateCallback.onDenied()
            }
        })

        // The extras carry the request code, the permission, a title made of the app name and a
        // fixed suffix, and the rationale as the description.
        activity.startActivity(
            Intent(activity, PermissionGrantActivity::class.java)
                .putExtra("intentPermissionCode", requestCode)
                .putExtra("intentPermission", permission)
                .putExtra(
                    "intentnName",
                    activity.getString(R.string.app_name) + "」权限说明"
                )
                .putExtra("intentnDesc", rationale)
        )
    }




    object Permission {
        const val CAMERA: String = Manifest.permission.CAMERA
        const val WRITE_EXTERNAL_STORAGE: String = Manifest.permission.WRITE_EXTERNAL_STORAGE
        const val READ_EXTERNAL_STORAGE: String = Manifest.permission.READ_EXTERNAL_STORAGE
        const val ACCESS_FINE_LOCATION: String = Manifest.permission.ACCESS_FINE_LOCATION
    }
    /**
     * Same early exits as requestPermission, but then asks the system on the UI thread. The
     * outcome reaches uiCallback only when onRequestPermissionsResult is called with the same
     * requestCode.
     */
    fun requestPermissionOnUiThread(
        immediate: Boolean,
        requestCode: Int,
        permission: String,
        onGrant: () -> Unit,
        onDeny: () -> Unit,
        onNoDenied: () -> Unit,
        rationaleMessage: String?,
        onRationale: (() -> Unit)? = null  // default = null
    ) {

        // 1) make and store our callback
        val uiCallback = UiPermissionCallback(
            onGrant,
            onDeny,
            onNoDenied,
            onRationale
        )
        callbacks.put(requestCode, uiCallback)

        // 2) pre-Marshmallow = no runtime permissions
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            uiCallback.onGranted()
            return
        }

        // 3) already granted?
        if (isPermissionGranted(permission)) {
            uiCallback.onGranted()
            return
        }

        // 4) if no rationale given, just deny
        if (rationaleMessage == null) {
            uiCallback.onDenied()
            return
        }

        // 5) do the UI-thread permission flow

    activity.runOnUiThread({
        uiCallback.onRationale()

        // True means the permission was denied before but can still be asked for. The matching
        // counter is reset to 0 in memory only, while the value in AppPreferences stays as it was.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            if (requestCode == RequestCode.CODE_READ_STORAGE) {
                AppConfig.counterU = 0
            } else if (requestCode == RequestCode.CODE_CAMERA) {
                AppConfig.counterS = 0
            } else if (requestCode == RequestCode.CODE_WRITE_STORAGE) {
                AppConfig.counterT = 0
            }
        }
        ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
    })
    }
    fun isPermissionGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            activity,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The parameter order differs from Activity.onRequestPermissionsResult, where permissions
     * comes before grantResults. Only the first entry of each array is read, so each request
     * should carry one permission.
     */
    fun onRequestPermissionsResult(
        requestCode: Int,
        grantResults: IntArray,
        permissions: Array<String>
    ) {
        val callback: PermissionCallback? = callbacks[requestCode]
        if (callback == null) return
        try {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callback.onGranted()
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
                if (requestCode == RequestCode.CODE_READ_STORAGE) {
                    // Example for read storage: counterU goes from 0 to 1, is saved under
                    // READ_EXTERNAL_STORAGE, and onDenied runs. The next such denial sees 1 and
                    // runs onNoDenied, and requestPermission in a later run loads that 1 and can
                    // answer onNoDenied without asking.
                    if (AppConfig.counterU == 0) {
                        AppConfig.counterU = AppConfig.counterU + 1
                        AppPreferences().putIntValue(
                            Permission.READ_EXTERNAL_STORAGE,
                            AppConfig.counterU
                        )
                        callback.onDenied()
                    } else {
                        callback.onNoDenied()
                    }
                } else if (requestCode == RequestCode.CODE_CAMERA) {
                    if (AppConfig.counterS == 0) {
                        AppConfig.counterS = AppConfig.counterS + 1
                        AppPreferences().putIntValue(Permission.CAMERA, AppConfig.counterS)
                        callback.onDenied()
                    } else {
                        callback.onNoDenied()
                    }
                } else if (requestCode == RequestCode.CODE_WRITE_STORAGE) {
                    if (AppConfig.counterT == 0) {
                        AppConfig.counterT = AppConfig.counterT + 1
                        AppPreferences().putIntValue(
                            Permission.WRITE_EXTERNAL_STORAGE,
                            AppConfig.counterT
                        )
                        callback.onDenied()
                    } else {
                        callback.onNoDenied()
                    }
                } else {
                    // Codes without a counter, such as CODE_LOCATION, go straight to onNoDenied.
                    callback.onNoDenied()
                }
            } else {
                callback.onDenied()
            }
        } catch (e: Exception) {
            // Any exception in the branches above, such as an empty permissions array read at
            // permissions[0], ends as onDenied.
            callback.onDenied()
        }
    }

    /**
     * True only when the permission is denied, the system would not show a rationale, and this
     * code's AppConfig counter is not 0. Codes other than the camera and two storage codes always
     * give false. Example: camera denied permanently with counterS 1 gives true.
     */
    fun canRequestAgain(permission: String, requestCode: Int): Boolean {
        var result = false
        if (ContextCompat.checkSelfPermission(
                activity, permission
            ) == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(
                activity, permission
            )
        ) {
            when (requestCode) {
                RequestCode.CODE_READ_STORAGE -> {
                    result = AppConfig.counterU != 0
                }

                RequestCode.CODE_CAMERA -> {
                    result = AppConfig.counterS != 0
                }

                RequestCode.CODE_WRITE_STORAGE -> {
                    result = AppConfig.counterT != 0
                }

                else -> {
                    result = false
                }
            }
        }
        return result
    }

    /**
     * These codes key both the callbacks map and the denial counters; only the first three have
     * counters.
     */
    object RequestCode {
        const val CODE_CAMERA: Int = 1001
        const val CODE_WRITE_STORAGE: Int = 1002
        const val CODE_READ_STORAGE: Int = 1003
        const val CODE_LOCATION: Int = 1004
    }
}
