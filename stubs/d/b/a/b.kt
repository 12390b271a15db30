// Stand-in for the album picker's entry point, d.b.a.b (not served by any registry): picks one
// image through the system picker (Intent.ACTION_PICK, or ACTION_GET_CONTENT where nothing handles
// that), copies it into the app's cache and hands its path to the callback in a Photo. The
// picker's own album screen, camera slot and menus are not reproduced.
package d.b.a

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import com.huantansheng.easyphotos.models.album.entity.Photo
import java.io.File
import java.io.FileOutputStream

class b private constructor(private val activity: Activity, private val mimeType: String) {

    private var originalChecked = false

    /** GIFs: the system picker offers whatever matches the MIME type, so nothing is filtered. */
    fun C(showGif: Boolean): b = this

    /** The "original image" switch; its checked state is handed back to the callback. */
    fun A(checked: Boolean, usable: Boolean, unusableHint: String?): b {
        originalChecked = checked
        return this
    }

    /** Opens the system picker; the callback hears onResult with one Photo, or onCancel. */
    @Suppress("DEPRECATION")
    fun L(callback: d.b.a.d.b) {
        val fragment = PickFragment()
        fragment.callback = callback
        fragment.mimeType = mimeType
        fragment.originalChecked = originalChecked
        activity.fragmentManager.beginTransaction().add(fragment, PickFragment.TAG).commitAllowingStateLoss()
    }

    /** Headless fragment that receives the system picker's answer for the activity. */
    @Suppress("DEPRECATION")
    class PickFragment : Fragment() {
        var callback: d.b.a.d.b? = null
        var mimeType = "image/*"
        var originalChecked = false

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Recreated after the process died: no one is waiting for the answer any more.
            if (callback == null) {
                fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
                return
            }
            var intent = Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mimeType)
            if (intent.resolveActivity(activity.packageManager) == null) {
                intent = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(mimeType)
            }
            startActivityForResult(intent, REQUEST_PICK)
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            if (requestCode != REQUEST_PICK) return
            val target = callback ?: return
            callback = null
            fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            val uri = data?.data
            if (resultCode != Activity.RESULT_OK || uri == null) {
                target.onCancel()
                return
            }
            val file = File(activity.cacheDir, "picked_" + System.currentTimeMillis())
            val input = activity.contentResolver.openInputStream(uri)
            if (input == null) {
                target.onCancel()
                return
            }
            input.use { FileOutputStream(file).use { output -> it.copyTo(output) } }
            target.onResult(arrayListOf(Photo(file.absolutePath)), originalChecked)
        }

        companion object {
            const val TAG = "d.b.a.b.pick"
            private const val REQUEST_PICK = 0x7A1
        }
    }

    companion object {
        /** Starts a pick request from activity; the camera slot of the original is not offered. */
        fun e(activity: Activity, showCamera: Boolean, mimeType: String): b = b(activity, mimeType)
    }
}
