// Stand-in for the album picker's result callback, d.b.a.d.b (not served by any registry): told
// the picked photos, or that the pick was cancelled.
package d.b.a.d

import com.huantansheng.easyphotos.models.album.entity.Photo

abstract class b {
    abstract fun onResult(photos: ArrayList<Photo>, isOriginal: Boolean)
    abstract fun onCancel()
}
