/*
 * Robolectric tests that drive view-model network calls against the stub server. Each test creates
 * a view model and fires one or more requests. waitFor then blocks until the matching LiveData (or
 * holder) is filled, and the result codes and payloads are compared with what the stub routes
 * return for that request. The server can be stopped mid-test to turn a call into a connection
 * failure, or its kept state (the signed-in number, the problem lists, the base address) can be
 * read back.
 */
package com.cymezo.weddingphoto

import android.app.DownloadManager
import android.os.Environment
import com.cymezo.weddingphoto.viewModel.MainViewModel
import com.cymezo.weddingphoto.viewModel.SettingViewModel
import com.cymezo.weddingphoto.viewModel.WebViewModel
import java.io.File
import java.net.ConnectException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The view-model calls no screen makes; each posts what the stub server answered. */
@RunWith(RobolectricTestRunner::class)
class ViewModelCallsTest : AppTest() {
    /**
     * A getter, so each access returns the application Robolectric set up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun bannerUserIdAndSpecBackground() {
        val vm = MainViewModel()
        // All three calls are started together and awaited by a single combined condition.
        vm.banner()
        vm.userId()
        vm.spec(app)
        waitFor("banner, user id and background") {
            vm.bannerLiveData.value != null && vm.userIdData.value != null && vm.backgroundHolder.bg != null
        }
        // The server answers 400 when the ad slot type is missing.
        assertEquals(200, vm.bannerLiveData.value!!.code)
        assertEquals(200, vm.userIdData.value!!.code)
        // 626 is the width of the solid background JPEG that the stub draws for
        // wedding_photo/spec, so the image really came from the server.
        assertEquals(626, vm.backgroundHolder.bg!!.width)
    }

    @Test
    fun signInCallsReachTheServer() {
        val vm = MainViewModel()
        vm.loginOneClick("13800000000", "tok")
        waitFor("one-click login") { vm.oneClickLoginResult.value != null }
        assertEquals(200, vm.oneClickLoginResult.value!!.code)
        // The stub stores the posted mobile number as the signed-in user.
        assertEquals("13800000000", server.signedIn)
        vm.userInfo()
        waitFor("user info") { vm.userInfoLiveData.value != null }
        // OAuth2/info returns the stored signed-in value, so the number from the login comes back
        // here.
        assertEquals("13800000000", vm.userInfoLiveData.value!!.result)

        vm.loginOneClickPhone("aliyun-token")
        waitFor("phone login") { vm.loginResultBean.value != null }
        assertEquals(200, vm.loginResultBean.value!!.code)
        // The Aliyun login derives the number from a SHA-256 of the token: "1", then two digits,
        // four asterisks and four digits. Only that shape is checked, because the digits depend on
        // the hash.
        assertTrue(server.signedIn!!.matches(Regex("1\\d\\d\\*{4}\\d{4}")))
        // Bind succeeds for any non-empty credential.
        vm.loginBind("wx-credential")
        waitFor("bind") { vm.loginBindResult.value != null }
        assertEquals(200, vm.loginBindResult.value!!.code)
    }

    @Test
    fun settingCallsPostVersionProblemsAndPhone() {
        val vm = SettingViewModel()
        vm.getVersion()
        vm.getProblems()
        vm.getPhoneNumbers()
        waitFor("settings") {
            vm.versionBean.value != null && vm.problemBean.value != null && vm.phoneNumberBean.value != null
        }
        assertEquals(200, vm.versionBean.value!!.code)
        // The result equals the list the stub keeps under common_problem, so getProblems must ask
        // for that key.
        assertEquals(server.problems["common_problem"], vm.problemBean.value!!.result)
        assertEquals(200, vm.phoneNumberBean.value!!.code)
    }

    @Test
    fun stoppedServerGivesTheNetworkToastAndApiException() {
        val vm = SettingViewModel()
        // With the server stopped before the call, the connection is refused.
        server.stop()
        vm.getVersion()
        // Waiting for apiLoading to be false as well checks that loading is switched off on
        // failure.
        waitFor("the error") { vm.apiException.value != null && vm.apiLoading.value == false }
        assertTrue(vm.apiException.value is ConnectException)
        assertEquals("网络异常，请重试！", toast())
        // The version LiveData is never posted on failure.
        assertNull(vm.versionBean.value)
    }

    @Test
    fun personalInfoExportAndDownload() {
        val vm = WebViewModel()
        // getVer hits personal_info/excel, which the stub answers with code 200.
        vm.getVer()
        waitFor("export") { vm.taskCode.value != null }
        assertEquals(200, vm.taskCode.value!!.code)

        val url = server.baseUrl + "personal_info/excel"
        vm.downLoadFile(url, app)
        // The toast appears once the download is enqueued, not when it finishes.
        waitFor("enqueued") { toast() == "个人信息已存放Pictures文件目录下" }
        val manager = shadowOf(app.getSystemService(DownloadManager::class.java))
        assertEquals(1, manager.requestCount)
        val request = shadowOf(manager.getRequest(0))
        assertEquals(url, request.uri.toString())
        // The destination path ends in the fixed file name under Pictures.
        assertTrue(request.destination.toString().endsWith("结婚登记照个人信息.xls"))
        // A non-HTTP address is expected to end in the failure toast instead of a second request.
        vm.downLoadFile("ftp://127.0.0.1/x.xls", app)
        waitFor("refused") { toast() == "个人信息保存失败" }
    }

    @Test
    fun downPhotoSavesEveryImageOrReportsFailure() {
        // Creates an order through the stub, so its photo and print-sheet addresses exist.
        val order = makeOrder(server)
        val album = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "结婚登记照")
        // Counts the files already present, because earlier tests may have saved files to the same
        // folder. A missing folder counts as zero.
        val before = album.listFiles().orEmpty().size
        val vm = WebViewModel()
        // One electronic photo and one print sheet: two downloads.
        vm.downPhoto(arrayListOf(order.url[0], order.url_print!![0]), app)
        waitFor("photos saved") { vm.downSuccess.value != null }
        assertEquals(true, vm.downSuccess.value)
        // Only non-empty files are counted, so both images must have been written with content.
        assertEquals(before + 2, album.listFiles()!!.count { it.length() > 0 })

        val failing = WebViewModel()
        // The stub has no image named none.jpg and answers 404, so the whole batch reports false.
        failing.downPhoto(arrayListOf(server.baseUrl + "image/none.jpg"), app)
        waitFor("failure") { failing.downSuccess.value != null }
        assertEquals(false, failing.downSuccess.value)
        assertEquals("下载失败,请重试！", toast())
    }
}
