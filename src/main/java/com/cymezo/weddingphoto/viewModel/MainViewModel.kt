/*
 * Holds the main screen's request entry points and the LiveData and injected beans they fill. Each
 * entry point passes a setup object or function for its request to apiDSL, so the request details
 * live in those setup classes. The beans come from Koin. MainActivity reads taskRequest.key and
 * taskId from here when productResponse fires.
 */
package com.cymezo.weddingphoto.viewModel

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import com.cymezo.weddingphoto.data.AdverBean
import com.cymezo.weddingphoto.data.BgBitmap
import com.cymezo.weddingphoto.data.GrantData
import com.cymezo.weddingphoto.data.PhotographyBean
import com.cymezo.weddingphoto.data.TaskIdRequest
import com.cymezo.weddingphoto.data.TaskIdResponse
import com.cymezo.weddingphoto.utils.AppPreferences
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import org.koin.java.KoinJavaComponent

class MainViewModel : BaseViewModel() {

    val appSwitchLiveData by lazy { MutableLiveData<Boolean>() }
    val bannerLiveData by lazy { MutableLiveData<AdverBean>() }
    /**
     * Built on first read; MainActivity observes it to open the preview.
     */
    val productResponse by lazy(ProductResponseLiveDataInitializer)
    val loginBindResult by lazy(BindSuccessFactory)
    val oneClickLoginResult by lazy(LoginResultLiveDataInitializer)
    /**
     * Same initializer as oneClickLoginResult, but each lazy runs it once on its own first read.
     */
    val loginResultBean by lazy(LoginResultLiveDataInitializer)
    val userIdData by lazy { UserIdBeanFactory.create() }
    val userInfoLiveData by lazy { UserInfoLoginFactory.create() }

    /**
     * inject is lazy, so each bean is resolved from Koin only on first read.
     */
    val grantResult: GrantData by KoinJavaComponent.inject(GrantData::class.java)
    val loginLiveData: PhotographyBean by KoinJavaComponent.inject(PhotographyBean::class.java)
    val backgroundHolder: BgBitmap by KoinJavaComponent.inject(BgBitmap::class.java)
    val taskRequest: TaskIdRequest by KoinJavaComponent.inject(TaskIdRequest::class.java)

    /**
     * Id of the last photo task created; empty until saveTaskId sets it.
     */
    var taskId = ""

    fun appSwitch() {
        apiDSL(AppSwitchSetup(this))
    }

    fun banner() {
        apiDSL(BannerSetup(this))
    }

    fun grant() {
        // Stored grant results are read from AppPreferences when grant() is called and passed to
        // the configurator.
        apiDSL(GrantConfigurator(this, AppPreferences().getGrantResults())::configureGrant)
    }

    fun loginLink() {
        apiDSL(LoginLinkConfig(this)::configure)
    }

    fun loginBind(credential: String) {
        apiDSL(LoginBindConfigurator(this, credential)::configureLoginBind)
    }

    fun loginOneClick(mobile: String, token: String) {
        apiDSL(LoginOneClickConfigurator(this, mobile, token)::configureLoginOneClick)
    }

    fun loginOneClickPhone(token: String) {
        apiDSL(LoginOneClickPhoneDsl(this, token)::setupDsl)
    }

    fun spec(context: Context) {
        apiDSL(SpecConfig(this, context)::configure)
    }

    fun userId() {
        apiDSL(UserIdConfig(this)::configure)
    }

    fun userInfo() {
        apiDSL(UserInfoSetup(this))
    }

    /**
     * Starts the photo chain: upload URL, upload, task creation, then polling until productResponse
     * is posted.
     */
    fun upImage(bitmap: Bitmap) {
        apiDSL(UpImageConfig(this, bitmap))
    }

    fun onUploadSuccess(key: String) {
        apiDSL(TaskIdConfig(this, key)::configure)
    }

    fun saveKey(key: String) {
        // Writes into the Koin-provided instance rather than a local copy, so readers of that
        // instance see the key.
        taskRequest.key = key
    }

    fun saveTaskId(taskId: String) {
        this.taskId = taskId
    }

    /**
     * Polls the task every two seconds; StartLoopConsumer emits on the subject to stop it.
     */
    fun onTaskCreated(task: TaskIdResponse) {
        // A mutable box handed to StartLoopConsumer, so state set on one tick is still there on
        // the next.
        val done = Ref.BooleanRef()
        // Any emission here ends takeUntil, which disposes the interval.
        val subject = PublishSubject.create<Int>()
        // interval ticks first 2 s after subscribing, then every 2 s, on RxJava's computation
        // scheduler, so LiveData updates from the consumer need postValue. Each call starts a
        // separate poll, and clearing disposables stops them all.
        disposables.add(
            Observable.interval(2, TimeUnit.SECONDS)
                .takeUntil(subject)
                .subscribe(StartLoopConsumer(this, task, done, subject))
        )
    }
}
