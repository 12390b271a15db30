/*
 * Runs the photo-making path against the fake server from AppTest. A picked JPEG is uploaded to a
 * URL the server issues, then a task is posted and polled, and the result fills the Koin
 * ProductResponse before PreviewActivity opens. Each failure path ends in a toast and a closed
 * loading dialog. A table of bad files checks that ImageUtils.loadBitmapFromPhotos returns null
 * and shows the matching toast. Native graphics mode lets the JPEG be encoded and decoded for
 * real.
 */
package com.cymezo.weddingphoto

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.cymezo.weddingphoto.data.ProductResponse
import com.cymezo.weddingphoto.data.UpOriginalBean
import com.cymezo.weddingphoto.ui.activity.MainActivity
import com.cymezo.weddingphoto.ui.activity.PreviewActivity
import com.cymezo.weddingphoto.utils.ImageUtils
import com.cymezo.weddingphoto.utils.LoadingDialogManager
import com.cymezo.weddingphoto.viewModel.MainViewModel
import com.cymezo.weddingphoto.viewModel.uploadOriginalImage
import com.huantansheng.easyphotos.models.album.entity.Photo
import java.io.File
import java.io.RandomAccessFile
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoJobsTest : AppTest() {

    /** Taps "make photo" on the launcher and answers the system picker with a JPEG from the cache dir. */
    private fun pick(activity: MainActivity) {
        // Encodes testBitmap as a JPEG in the cache dir, so the picker result points to a real
        // file URI that can be read.
        val file = File(activity.cacheDir, "photo.jpg").apply { writeBytes(ImageUtils.toJpegBytes(testBitmap())) }
        activity.findViewById<View>(R.id.btn_make_photo).performClick()
        // Polls until a started-for-result intent exists, because receiveResult needs that exact
        // intent to match the answer to its request code.
        waitFor("the system picker") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val asked = shadowOf(activity).nextStartedActivityForResult.intent
        // Robolectric also lists startActivityForResult intents among started activities; popping
        // it here keeps the later waits for the preview, and the final null check, from seeing the
        // picker.
        shadowOf(activity).nextStartedActivity
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun makesAPhotoFromTheLauncherAndOpensThePreview() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        pick(activity)
        // The loading dialog is up as soon as the result is handed over, and it is expected to be
        // gone once the preview opens.
        assertTrue(LoadingDialogManager.isDialogShowing())
        waitFor("the preview") { shadowOf(activity).peekNextStartedActivity() != null }
        val preview = shadowOf(activity).nextStartedActivity
        assertEquals(PreviewActivity::class.java.name, preview.component!!.className)
        val key = preview.getStringExtra("key")!!
        val taskId = preview.getStringExtra("taskId")!!
        // upload URL, PUT, task, then polling: 482 (in progress) and 200
        assertEquals(
            listOf("GET original_oss_url", "PUT upload/$key", "POST wedding_photo", "GET wedding_photo/$taskId", "GET wedding_photo/$taskId"),
            server.requests.filter { "oss" in it || "upload" in it || "wedding_photo" in it }
        )
        assertFalse(LoadingDialogManager.isDialogShowing())
        // The fake server names the images after the task id, so these exact URLs show that the
        // polled result reached the Koin singleton.
        val product = KoinJavaComponent.get<ProductResponse>(ProductResponse::class.java).result!!
        assertEquals(server.baseUrl + "image/${taskId}_fair.jpg", product.image_url)
        assertEquals(server.baseUrl + "image/${taskId}_not_fair.jpg", product.not_fair_image_url)
    }

    @Test
    fun aFailedUploadOrTaskShowsItsToastAndStopsTheLoadingDialog() {
        // Keeps every poll in progress, so the task below can only end when the server stops.
        server.pollsInProgress = 100
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val vm = MainViewModel()
        // the server refuses a PUT to a key it never issued, and a task for an image it never got
        LoadingDialogManager.showLoadingWithTip(activity, "正在制作照片...")
        // The key none was never issued, so the PUT is refused before any task is posted.
        vm.uploadOriginalImage(UpOriginalBean(200, null, server.baseUrl + "upload/none", "none"), byteArrayOf(1).toRequestBody())
        waitFor("the refused upload") { toast()?.startsWith("图片上传出错，") == true }
        assertFalse(LoadingDialogManager.isDialogShowing())
        assertFalse("POST wedding_photo" in server.requests)
        LoadingDialogManager.showLoadingWithTip(activity, "正在制作照片...")
        // Posting a task for the never-uploaded key makes the server refuse it, which leads to the
        // second toast.
        vm.onUploadSuccess("none")
        waitFor("the refused task") { toast() == "图片上传出错，请重试！" }
        assertFalse(LoadingDialogManager.isDialogShowing())

        // A real pick that reaches polling; stopping the server then makes the next poll fail.
        pick(activity)
        waitFor("polling") { server.requests.any { it.startsWith("GET wedding_photo/") } }
        server.stop()
        waitFor("the failed task") { toast() == "制作出错，请重试" }
        assertFalse(LoadingDialogManager.isDialogShowing())

        // With the server still stopped, the very first request for an upload URL fails.
        pick(activity)
        waitFor("the failed upload") { toast() == "获取文件上传地址失败！" }
        assertFalse(LoadingDialogManager.isDialogShowing())
        // Neither failing pick opened the preview.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun rejectedPicturesAreToldAndNotDecoded() {
        val dir = RuntimeEnvironment.getApplication().cacheDir
        // Writes the given bytes, then extends the file with RandomAccessFile.setLength up to
        // size, so the large cases need no big buffer in memory.
        fun file(name: String, size: Long, bytes: ByteArray = ByteArray(0)) =
            File(dir, name).apply { writeBytes(bytes); if (size > bytes.size) RandomAccessFile(this, "rw").use { it.setLength(size) } }
        // Each case pairs a file, or null for no path, with the toast it must produce.
        val cases = listOf(
            null to "找不到图片路径或已删除！",
            file("empty", 0) to "选择的文件为空文件，请重新选择",
            file("text", 0, "not a picture".toByteArray()) to "图片异常，请重新选择~~",
            file("big", 8L * 1024 * 1024 + 1) to "图片文件过大，无法进行正常检测，请选择其他图片!",
            // exactly 8 MB is still read (and then refused as no picture)
            file("limit", 8L * 1024 * 1024) to "图片异常，请重新选择~~"
        )
        for ((f, message) in cases) {
            // A null file becomes an empty photo list; every case must yield no bitmap.
            assertNull(ImageUtils.loadBitmapFromPhotos(f?.let { arrayListOf(Photo(it.path)) } ?: arrayListOf()))
            assertEquals(message, toast())
        }
    }
}
