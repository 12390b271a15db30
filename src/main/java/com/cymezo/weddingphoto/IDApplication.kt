/*
 * Sets up the process when the app starts. It keeps a weak reference to the application context,
 * gives the context to AppLogger, and starts Koin with appModule. It then creates and registers
 * the WeChat API object that WxApiHolder shares.
 */
package com.cymezo.weddingphoto

import android.app.Application
import android.content.Context
import com.cymezo.weddingphoto.di.appModule
import com.cymezo.weddingphoto.utils.AppLogger
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import java.lang.ref.WeakReference

class IDApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = WeakReference(applicationContext)
        AppLogger.setContext(applicationContext)
        // A process keeps one Koin; an earlier one (a test that built the Application again) is
        // stopped first so starting cannot fail.
        stopKoin()
        startKoin {
            androidContext(this@IDApplication)
            modules(appModule)
        }
        WxApiHolder.wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        WxApiHolder.wxApi.registerApp("YOUR_WECHAT_APP_ID")
    }

    object WxApiHolder {
        /**
         * lateinit, so reading it before onCreate has assigned it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var wxApi: IWXAPI
    }

    companion object {
        /**
         * Empty until onCreate runs, so get() on the returned reference yields null before then;
         * being weak, it never keeps the context alive.
         */
        private var appContext: WeakReference<Context> = WeakReference(null)

        fun getAppContext(): WeakReference<Context> {
            return appContext
        }
    }
}
