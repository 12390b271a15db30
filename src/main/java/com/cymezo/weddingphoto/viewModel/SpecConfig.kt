/*
 * Fetches the wedding photo spec and, when the code is 200, loads its first background picture as
 * a Bitmap with Glide, storing it in the view model's backgroundHolder.
 */
package com.cymezo.weddingphoto.viewModel

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.cymezo.weddingphoto.data.Spec
import com.cymezo.weddingphoto.net.model.ViewModelDsl

class SpecConfig(
    private val model: MainViewModel,
    private val context: Context
) {

    fun configure(vmDsl: ViewModelDsl<Spec>) = with(vmDsl) {

        setRequest {
            model.apiService.getWeddingPhotoSpec()
        }

        setOnResponse {
            // With any other code this handler leaves backgroundHolder unchanged.
            if (it.code == 200) {
                // Takes the first background URL; an empty list throws here.
                Glide.with(context).asBitmap()
                    .load(it.data.spec.background_pic_url[0])
                    .into(
                        object : SimpleTarget<Bitmap>() {
                            // Glide calls this once loading finishes, after the response handler
                            // has returned, so bg is set later.
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                model.backgroundHolder.bg = resource
                            }

                        }
                    )
            }
        }

    }

}
