/*
 * Drives MainActivity's permission helper under Robolectric and records which of its three
 * callbacks fire in events, so each test can assert the exact callback sequence. A request either
 * starts PermissionGrantActivity, where the test refuses through onRequestPermissionsResult, or it
 * answers at once. Refusals are counted per permission in AppPreferences and in AppConfig
 * counters, and the stored count decides whether a later ask goes straight to the settings
 * callback.
 */
package com.cymezo.weddingphoto

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.widget.TextView
import com.cymezo.weddingphoto.ui.activity.MainActivity
import com.cymezo.weddingphoto.ui.activity.PermissionGrantActivity
import com.cymezo.weddingphoto.utils.AppPreferences
import com.cymezo.weddingphoto.utils.DialogManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionTest : AppTest() {
    /**
     * Shared by every ask in a test and never cleared, so each assertion lists all callbacks fired
     * since the test began.
     */
    private val events = mutableListOf<String>()
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Requests through the activity's helper, appending grant, deny or settings to events; the
     * default rationale is the text later asserted on the grant screen.
     */
    private fun MainActivity.ask(code: Int, permission: String, rationale: String? = "订单制作完成后保存") =
        getPermissionHelper()!!.requestPermission(
            code, permission, { events += "grant" }, { events += "deny" }, { events += "settings" }, rationale
        )

    /** Opens the permission screen the request started and lets the user refuse it. */
    private fun MainActivity.refuseOnTheGrantScreen(code: Int, permission: String): PermissionGrantActivity {
        // The intent MainActivity started for this request; building the grant screen from it
        // hands over whatever extras the helper put in it.
        val intent = shadowOf(this).nextStartedActivity
        assertEquals(PermissionGrantActivity::class.java.name, intent.component!!.className)
        val grant = Robolectric.buildActivity(PermissionGrantActivity::class.java, intent).setup().get()
        assertEquals(code, shadowOf(grant).lastRequestedPermission.requestCode)
        assertEquals(permission, shadowOf(grant).lastRequestedPermission.requestedPermissions[0])
        // Answers the screen's own system request with a denial, as a user tapping deny would.
        grant.onRequestPermissionsResult(code, arrayOf(permission), intArrayOf(PERMISSION_DENIED))
        assertTrue(grant.isFinishing)
        return grant
    }

    @Test
    fun aRefusalForGoodIsCountedAndTheNextAskGoesToTheSettings() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.ask(1002, WRITE_EXTERNAL_STORAGE)
        val grant = main.refuseOnTheGrantScreen(1002, WRITE_EXTERNAL_STORAGE)
        assertEquals("结婚登记照」权限说明", grant.findViewById<TextView>(R.id.tv_permission_name).text.toString())
        assertEquals("订单制作完成后保存", grant.findViewById<TextView>(R.id.tv_permission_desc).text.toString())
        // The refusal is counted with no callback fired: the stored count for the permission is
        // now 1.
        assertEquals(1, AppPreferences().getIntValue(WRITE_EXTERNAL_STORAGE))
        assertEquals(emptyList<String>(), events)

        // the stored count, not the one in memory, decides the next ask
        AppConfig.counterT = 0
        // Drops anything started earlier, so the null check below sees only what the second ask
        // started.
        shadowOf(main).clearNextStartedActivities()
        main.ask(1002, WRITE_EXTERNAL_STORAGE)
        assertEquals(listOf("settings"), events)
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun grantedUnexplainedShownRationaleAndOtherCodes() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With the permission not held and no rationale to show, this ask ends in deny without
        // opening the grant screen, which the empty started-activity check below confirms.
        main.ask(1002, WRITE_EXTERNAL_STORAGE, rationale = null)
        // Once the shadow application holds the permission, the next ask for the same code reports
        // grant at once.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        main.ask(1002, WRITE_EXTERNAL_STORAGE)
        assertEquals(listOf("deny", "grant"), events)
        assertNull(shadowOf(main).nextStartedActivity)

        // a refusal the system still explains is not one for good: the count goes back to 0
        AppPreferences().putIntValue(CAMERA, 1)
        // Makes the system report that it would still explain CAMERA, which turns the refusal
        // below into a plain one.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(CAMERA, true)
        main.ask(1001, CAMERA)
        main.refuseOnTheGrantScreen(1001, CAMERA)
        // counterS is the counter the refusal of code 1001 resets; no callback fires for it.
        assertEquals(0, AppConfig.counterS)
        assertEquals(listOf("deny", "grant"), events)

        // codes without a counter send a refusal straight to the settings through DialogManager
        main.ask(1004, ACCESS_FINE_LOCATION)
        main.refuseOnTheGrantScreen(1004, ACCESS_FINE_LOCATION)
        assertEquals(listOf("deny", "grant", "settings"), events)

        // the explanation dismissed while the permission is still not held is a refusal
        main.ask(1004, ACCESS_FINE_LOCATION)
        // The second ask for 1004 shows a dialog held by DialogManager; cancelling it stands for
        // the user dismissing it.
        DialogManager.obtain(main)!!.cancel()
        assertEquals(listOf("deny", "grant", "settings", "deny"), events)
    }
}
