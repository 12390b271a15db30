package com.cymezo.weddingphoto.utils

import android.content.Context
import android.content.pm.PackageManager

object MarketLauncher {

    /** Told what happens when an app market is opened. */
    interface MarketLaunchCallback {
        fun onMarketNotFound()
        fun onBeforeLaunch()
        fun onAfterLaunch()
    }

    object WechatUtils {
        /** The app looked for by isAppInstalled; WeChat is the only one the app checks. */
        private const val APP_WECHAT = 1

        /**
         * True when the package manager knows the app; an unknown app number gives false.
         */
        fun isAppInstalled(context: Context, app: Int): Boolean {
            // Any other app number returns false before the package manager is asked.
            val packageName = when (app) {
                APP_WECHAT -> "com.tencent.mm"
                else -> return false
            }
            return try {
                // On Android 11 and later the package must be visible to this app; otherwise this
                // reports false.
                context.packageManager.getPackageInfo(packageName, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
    }
}
