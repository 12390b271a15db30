/*
 * Robolectric tests for the app's utility helpers. They cover bitmap decoding and compositing,
 * print-sheet sizing, cache size formatting and clearing, preference round trips, dp conversion,
 * the keyboard auto-hide wrapper, web-page intents, click debouncing and the camera switch tables.
 * Each test builds its own inputs: bitmaps, files in the application cache directory, or views in
 * a Robolectric activity. It then checks the helper's output directly, so a failing assertion
 * points at one helper.
 */
package com.cymezo.weddingphoto

import android.app.Activity
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import co.taltevio.goldeneye.config.camera2.CameraPropertySwitchMap
import co.taltevio.goldeneye.models.AntibandingModeSwitchMap
import co.taltevio.goldeneye.models.ColorEffectModeSwitchMap
import co.taltevio.goldeneye.models.FlashModeSwitchMap
import co.taltevio.goldeneye.models.FocusModeSwitchMap
import co.taltevio.goldeneye.models.WhiteBalanceModeSwitchMap
import co.taltevio.goldeneye.preview.PreviewScaleSwitchMap
import com.cymezo.weddingphoto.data.GrantResult
import com.cymezo.weddingphoto.ui.activity.PhaseHallActivity
import com.cymezo.weddingphoto.utils.AppPreferences
import com.cymezo.weddingphoto.utils.AutoHideIMEFrameLayout
import com.cymezo.weddingphoto.utils.CacheUtils
import com.cymezo.weddingphoto.utils.DebouncedClickListener
import com.cymezo.weddingphoto.utils.ImageUtils
import com.cymezo.weddingphoto.utils.ImeAutoHideHelper
import com.cymezo.weddingphoto.utils.PrintLayoutUtils
import com.cymezo.weddingphoto.utils.ScreenUtils
import com.cymezo.weddingphoto.utils.WebPageLauncher
import com.huantansheng.easyphotos.models.album.entity.Photo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    /**
     * A getter rather than a stored value, so every access returns the application Robolectric
     * created for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Encodes a blank bitmap of the given size into real JPEG bytes, so the decode tests start
     * from a header that carries w x h.
     */
    private fun jpeg(w: Int, h: Int) = ImageUtils.toJpegBytes(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888))
    /**
     * Renders a bitmap as "WxH" for compact assertions. The !! makes a null bitmap fail the test
     * with an exception instead of comparing.
     */
    private fun Bitmap?.size() = "${this!!.width}x$height"

    @Test
    fun imagesAreSampledByTheSmallestDivisorAndComposed() {
        // 600x400 into 250x250: divisor 3 (a power of two would give 150x100)
        assertEquals("200x133", ImageUtils.decodeSampledBitmap(jpeg(600, 400), 250, 250).size())
        // A target equal to the source size needs no reduction, so the full 600x400 comes back.
        assertEquals("600x400", ImageUtils.decodeSampledBitmap(jpeg(600, 400), 600, 400).size())
        // The in-memory path gives the same result as the decode path: 600/3 = 200 and 400/3 = 133
        // by integer division.
        assertEquals("200x133", ImageUtils.resampleBitmap(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888), 250, 250).size())
        // The file lives in the cache directory so that loadBitmapFromPhotos can read it through a
        // Photo built from its path.
        val picked = File(app.cacheDir, "big.jpg").apply { writeBytes(jpeg(2600, 100)) }
        // The expected size halves both sides of the 2600x100 picture: 2600/2 = 1300 and 100/2 =
        // 50.
        assertEquals("1300x50", ImageUtils.loadBitmapFromPhotos(arrayListOf(Photo(picked.path))).size())

        // A 4x2 cover with a single red pixel at (3, 0) and a 1x1 blue background, so both the
        // result size and the top layer can be checked.
        val cover = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).apply { setPixel(3, 0, Color.RED) }
        val background = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        val over = ImageUtils.overlayOnBackground(cover, background)
        // The result takes the cover's 4x2 size, not the 1x1 background's.
        assertEquals("4x2", over.size())
        // The cover's opaque red pixel stays on top of the blue background.
        assertEquals(Color.RED, over.getPixel(3, 0))
        // Adds a 6-pixel green border to a transparent 30x20 bitmap. The test expects an RGB_565
        // result with the border colour in the top-left corner.
        val framed = ImageUtils.addBorder(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888), Color.GREEN, 6f)
        assertEquals(Bitmap.Config.RGB_565, framed.config)
        assertEquals(Color.GREEN, framed.getPixel(0, 0))
        // A 2x1 bitmap gives 6 bytes, three per pixel, so no alpha byte is written.
        assertEquals(6, ImageUtils.toRgbBytes(Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888)).size)

        // Two placements, at x = 100 and x = 800, with a 413x579 slot size. The expected 898x603
        // pins the sheet size so that any layout change shows up here.
        val sheet = PrintLayoutUtils.createPrintBitmap(cover, listOf(listOf(100, 100), listOf(800, 100)), listOf(413, 579))
        assertEquals("898x603", sheet.size())
    }

    @Test
    fun cacheSizeFormatAndClear() {
        // Anything under 1024 bytes is reported as "0K" rather than as a byte count.
        assertEquals("0K", CacheUtils.formatFileSize(1023.0))
        // 1536 / 1024 = 1.5, printed with two decimals.
        assertEquals("1.50KB", CacheUtils.formatFileSize(1536.0))
        // Each larger unit divides by 1024 once more; the next three lines check MB, GB and TB.
        assertEquals("1.50MB", CacheUtils.formatFileSize(1.5 * 1024 * 1024))
        assertEquals("2.25GB", CacheUtils.formatFileSize(2.25 * 1024 * 1024 * 1024))
        assertEquals("3.00TB", CacheUtils.formatFileSize(3.0 * 1024 * 1024 * 1024 * 1024))

        // One 1024-byte file sits at the top of the cache directory and another inside a
        // subfolder. The 2048 total shows that calculateFolderSize recurses into directories.
        File(app.cacheDir, "a").writeBytes(ByteArray(1024))
        File(app.cacheDir, "d/e").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(1024))
        assertEquals(2048L, CacheUtils.calculateFolderSize(app.cacheDir))
        // A null folder counts as zero instead of throwing.
        assertEquals(0L, CacheUtils.calculateFolderSize(null))
        // The 2048 bytes written above format as "2.00KB".
        assertEquals("2.00KB", CacheUtils.getTotalCacheSize(app))
        CacheUtils.clearCache(app)
        // Clearing removes whole subdirectories, not only files.
        assertFalse(File(app.cacheDir, "d").exists())
        assertEquals("0K", CacheUtils.getTotalCacheSize(app))
        // mounted storage without an external cache directory
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Storage is reported as mounted but there is no external cache directory. The test has no
        // assertion, so it passes only if clearCache returns without throwing.
        CacheUtils.clearCache(object : ContextWrapper(app) {
            override fun getExternalCacheDir(): File? = null
        })
    }

    @Test
    fun preferencesAreReadUnderTheKeysTheyAreWrittenUnder() {
        // Each AppPreferences instance reads shared storage. A fresh instance is used below to
        // prove that values were written, not just held in memory.
        val prefs = AppPreferences()
        // With nothing stored, the grant list is empty rather than null.
        assertEquals(emptyList<GrantResult>(), prefs.getGrantResults())
        val grants = listOf(GrantResult("c1", GrantResult.AdditionalParameters("username:gh_1#path:pages/a")))
        prefs.setGrantResults(grants)
        // A new instance returns an equal list, so grant results survive a write and read through
        // storage.
        assertEquals(grants, AppPreferences().getGrantResults())

        // These are the defaults when nothing is stored; the two numbers sit under different keys.
        assertEquals("13000000001", prefs.getPhoneNumber())
        assertEquals("13000000002", prefs.getPrintPhoneNumber())
        prefs.setPhoneNumber("13911112222")
        // Setting the main number leaves the print number at its default, which shows the keys are
        // separate.
        assertEquals("13000000002", prefs.getPrintPhoneNumber())
        prefs.setPrintPhoneNumber("13833334444")
        assertEquals("13911112222", AppPreferences().getPhoneNumber())
        assertEquals("13833334444", AppPreferences().getPrintPhoneNumber())
        // The search-dialog switch defaults to 1, and the reset writes 0 to storage.
        assertEquals(1, prefs.getSearchDialog())
        prefs.resetSearchDialogSwitch()
        assertEquals(0, AppPreferences().getSearchDialog())
    }

    @Test
    fun screenSizesRoundToTheNearestPixel() {
        // 420dpi gives a density of 420/160 = 2.625 on a 400x800dp screen.
        RuntimeEnvironment.setQualifiers("w400dp-h800dp-420dpi")
        // 3dp at density 2.625 is 7.875 px
        assertEquals(8, ScreenUtils(app).dpToPx(3f))
        // 10dp * 2.625 = 26.25, which rounds to 26.
        assertEquals(26, ScreenUtils(app).dpToPx(10))
        // The expected ratio is 800 / 400 = 2.
        assertEquals(2f, ScreenUtils.getScreenRatio(app))
    }

    @Test
    fun aTapOutsideTheFocusedFieldDropsItsFocus() {
        // A plain Activity, so only the helper's wrapper changes how touches are handled.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // on a device the tap puts the window in touch mode; here a focusable root takes the focus instead
        val root = LinearLayout(activity).apply { isFocusable = true }
        val field = EditText(activity)
        root.addView(field, ViewGroup.LayoutParams(200, 60))
        activity.setContentView(root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400))
        // Inserts the wrapper between the content frame and the original root.
        ImeAutoHideHelper.wrapActivityContent(activity)
        val wrapper = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as AutoHideIMEFrameLayout
        // The wrapper holds the original root as its only child and takes over its 400-pixel
        // height.
        assertSame(root, wrapper.getChildAt(0))
        assertEquals(400, wrapper.layoutParams.height)
        // Runs posted main-thread work so the views are laid out before their screen positions are
        // read.
        shadowOf(activity.mainLooper).idle()

        // Sends a single ACTION_DOWN at screen coordinates, the same kind of event the wrapper
        // receives from a real tap.
        fun touch(x: Float, y: Float) = wrapper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        assertTrue(field.requestFocus())
        val ime = activity.getSystemService(InputMethodManager::class.java)
        ime.showSoftInput(field, 0)
        val inside = IntArray(2).also { field.getLocationOnScreen(it) }
        // A tap 10 pixels inside the field keeps its focus and the keyboard.
        touch(inside[0] + 10f, inside[1] + 10f)
        assertTrue(field.hasFocus())
        assertTrue(shadowOf(ime).isSoftInputVisible)
        // 300 pixels down is below the 60-pixel field but inside the 400-pixel root, so this
        // counts as outside: focus is dropped and the keyboard is hidden.
        touch(inside[0] + 10f, inside[1] + 300f)
        assertFalse(field.hasFocus())
        assertFalse(shadowOf(ime).isSoftInputVisible)
    }

    @Test
    fun webPagesOpenWithUrlShowAndTitle() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The arguments are the address, the starting activity, the show flag and the page title.
        WebPageLauncher.openWebPage("https://agreement.example/a.html", activity, true, "撤回")
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(PhaseHallActivity::class.java.name, page.component!!.className)
        assertEquals("https://agreement.example/a.html", page.getStringExtra("url"))
        assertTrue(page.getBooleanExtra("show", false))
        assertEquals("撤回", page.getStringExtra("webtitle"))
        // The show flag is left at its default and the title is empty.
        WebPageLauncher.openWebPage("https://agreement.example/b.html", activity, title = "")
        val plain = shadowOf(activity).nextStartedActivity
        // Reading with a default of true and getting false shows that the flag was written as
        // false.
        assertFalse(plain.getBooleanExtra("show", true))
        // An empty title is left out of the intent rather than written as an empty extra.
        assertFalse(plain.hasExtra("webtitle"))
    }

    @Test
    fun clicksWithinASecondOnOneViewCountOnce() {
        val clicks = mutableListOf<Int>()
        val listener = object : DebouncedClickListener() {
            override fun onSafeClick(v: View) { clicks += v.id }
        }
        val a = View(app).apply { id = 1 }
        val b = View(app).apply { id = 2 }
        listener.onClick(a)
        // The second click on the same view within the window is dropped, but a click on another
        // view still counts, so the window is kept per view.
        listener.onClick(a)
        listener.onClick(b)
        assertEquals(listOf(1, 2), clicks)
        // A real 1.1-second sleep, just past the one-second window, so the next click on view a
        // counts again.
        Thread.sleep(1100)
        listener.onClick(a)
        assertEquals(listOf(1, 2, 1), clicks)
    }

    @Test
    fun cameraSwitchMapsGiveEachCaseItsLabel() {
        // Reads every public static IntArray field by reflection. Sorting by name keeps the order
        // fixed whatever order reflection returns the fields in.
        fun maps(c: Class<*>) = c.fields.sortedBy { it.name }.map { (it.get(null) as IntArray).toList() }
        assertEquals(listOf((1..10).toList()), maps(CameraPropertySwitchMap::class.java))
        assertEquals(listOf((1..4).toList(), (1..4).toList()), maps(AntibandingModeSwitchMap::class.java))
        assertEquals(listOf((1..9).toList(), (1..9).toList()), maps(ColorEffectModeSwitchMap::class.java))
        // The second focus table leaves the second, fourth and eighth entries at 0.
        assertEquals(listOf((1..8).toList(), listOf(1, 0, 2, 0, 3, 4, 5, 0)), maps(FocusModeSwitchMap::class.java))
        // The second flash table is a permutation of 1..5.
        assertEquals(listOf((1..5).toList(), listOf(4, 1, 2, 5, 3)), maps(FlashModeSwitchMap::class.java))
        // The first white-balance table starts at 0, unlike every other table here.
        assertEquals(listOf((0..8).toList(), (1..9).toList()), maps(WhiteBalanceModeSwitchMap::class.java))
        assertEquals(listOf((1..5).toList()), maps(PreviewScaleSwitchMap::class.java))
    }
}
