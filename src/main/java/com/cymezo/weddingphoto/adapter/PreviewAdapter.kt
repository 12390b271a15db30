/*
 * Renders preview rows from the product held in the injected ProductResponse, choosing between its
 * fair and not-fair image URLs through a toggle. Position 0 shows the downloaded image as is, over
 * a background. Position 1 merges the image onto a background bitmap and passes the result through
 * PrintLayoutUtils before showing it. Both rows use the injected BgBitmap's bitmap as the
 * background and fall back to the preview_bg drawable when it is null. Changing the toggle rebinds
 * every row, so each bind issues its Glide requests again.
 */
package com.cymezo.weddingphoto.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.cymezo.weddingphoto.R
import com.cymezo.weddingphoto.data.BgBitmap
import com.cymezo.weddingphoto.data.ProductResponse
import com.cymezo.weddingphoto.utils.AppLogger
import com.cymezo.weddingphoto.utils.ImageUtils
import com.cymezo.weddingphoto.utils.PrintLayoutUtils
import org.koin.java.KoinJavaComponent.inject

class PreviewAdapter(context: Context, layoutResId: Int, data: List<String>)
    : BaseRecyclerAdapter<String>(context, layoutResId, data) {
    /**
     * Resolved lazily through Koin on first access, so the instance is whatever Koin provides for
     * BgBitmap at that moment.
     */
    private val bgBitmap: BgBitmap by inject(BgBitmap::class.java)
    /**
     * The constructor's context must be an Activity: the cast throws ClassCastException at
     * construction otherwise, and the adapter needs it to call finish and to scope Glide requests.
     */
    private val activity = context as Activity

    /**
     * Starts true, so the fair image_url is shown until setUseFairImage(false) switches rows to
     * not_fair_image_url.
     */
    private var useFairImage = true
    private val productResponse: ProductResponse by inject(ProductResponse::class.java)

    /**
     * Rebinds all rows because each bind reads the flag: position 0 keeps only the matching
     * download and position 1 picks its URL from it.
     */
    fun setUseFairImage(value: Boolean) {
        useFairImage = value
        this.notifyDataSetChanged()
    }

    override fun convertItem(holder: BaseViewHolder, position: Int, item: String) {
        // When there is no result, no image can be loaded: each bind logs an error, closes the
        // hosting activity and leaves the row unbound.
        if (productResponse.result == null) {
            AppLogger.error("图片加载出现异常情况，请重新制作！")
            activity.finish()
            return
        }

        holder.let {
            val imageView = it.getView<ImageView>(R.id.iv_preview)
            when (position) {
                // Both URLs are requested on each bind and each callback checks the flag when it
                // arrives, so only the image that matches the current toggle reaches the view.
                0 -> {
                    //NOTE 公正版本
                    Glide.with(activity).asBitmap().load(productResponse.result!!.image_url)
                        .placeholder(R.mipmap.face_preview_image)
                        .error(R.mipmap.face_preview_image)
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(imageInfo: Bitmap, transition: Transition<in Bitmap>?) {
                                if (useFairImage)
                                    imageView.setImageBitmap(imageInfo)
                            }
                        })
                    //非公正版本
                    Glide.with(activity).asBitmap().load(productResponse.result!!.not_fair_image_url)
                        .placeholder(R.mipmap.face_preview_image)
                        .error(R.mipmap.face_preview_image)
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(imageInfo: Bitmap, transition: Transition<in Bitmap>?) {
                                if (!useFairImage)
                                    imageView.setImageBitmap(imageInfo)
                            }
                        })

                    if (bgBitmap.bg != null)
                        imageView.background = BitmapDrawable(activity.resources, bgBitmap.bg)
                    else
                        imageView.setBackgroundResource(R.drawable.preview_bg)

                }
                1 -> {
                    Glide.with(activity)
                        .asBitmap()
                        .load(if (useFairImage) productResponse.result!!.image_url else productResponse.result!!.not_fair_image_url)
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                // Uses the injected background when present, otherwise it decodes
                                // preview_bg, and then merges the downloaded bitmap onto it.
                                var bitmap = ImageUtils.overlayOnBackground(resource, if (bgBitmap.bg == null) BitmapFactory.decodeResource(activity.resources, R.drawable.preview_bg) else bgBitmap.bg!!)
                                // Four (x, y) pairs: x values 247 and 923, y values 164 and 627,
                                // handed to createPrintBitmap together with the single size pair
                                // 626 by 413.
                                val cordinateStart1 = listOf(247, 164)
                                val cordinateStart2 = listOf(923, 164)
                                val cordinateStart3 = listOf(247, 627)
                                val cordinateStart4 = listOf(923, 627)
                                val cordinateStartList = listOf(cordinateStart1, cordinateStart2, cordinateStart3, cordinateStart4)
                                val cordinateSizeList = listOf(626, 413)
                                bitmap = PrintLayoutUtils.createPrintBitmap(bitmap!!, cordinateStartList, cordinateSizeList)
                                imageView.setImageBitmap(bitmap)
                            }
                        })
                }
                else -> {}
            }
        }
    }
}
