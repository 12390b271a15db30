/*
 * Adapts a list to RecyclerView rows, leaving subclasses only to fill each row in convertItem.
 * Rows are inflated from one fixed layout id or, when a MultiTypeSupport is given, from the view
 * type itself, used as a layout id. onBindViewHolder adds an optional debounced row click and then
 * calls convertItem. The list is stored as given, so callers that change it must notify the
 * adapter.
 */
package com.cymezo.weddingphoto.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.weddingphoto.utils.DebouncedClickListener

abstract class BaseRecyclerAdapter<T> : RecyclerView.Adapter<BaseViewHolder> {
    private var layoutResId: Int = 0
    private val mData: List<T>
    private val inflater: LayoutInflater
    private val context: Context

    constructor(context: Context, layoutResId: Int, mData: List<T>) {
        this.context = context
        this.layoutResId = layoutResId
        this.mData = mData
        this.inflater = LayoutInflater.from(context)
    }

    /**
     * Null means single-layout mode. Only the second constructor sets it.
     */
    private var multiTypeSupport: MultiTypeSupport<T>? = null

    /**
     * Passes -1 as the layout id because in this mode onCreateViewHolder replaces it with each
     * view type before inflating.
     */
    constructor(context: Context, mData: List<T>, multiTypeSupport: MultiTypeSupport<T>) : this(context, -1, mData) {
        this.multiTypeSupport = multiTypeSupport
    }

    override fun getItemCount(): Int = mData.size

    /**
     * Without MultiTypeSupport each position reports its own type, so a holder is reused only for
     * the same position. With it, the returned value must be a layout resource id.
     */
    override fun getItemViewType(position: Int): Int {
        return if (multiTypeSupport != null) {
            multiTypeSupport!!.getItemViewType(mData[position], position)
        } else {
            position
        }
    }

    abstract fun convertItem(holder: BaseViewHolder, position: Int, item: T)

    private var itemClickListener: OnItemClickListener<T>? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener<T>) {
        this.itemClickListener = onItemClickListener
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (itemClickListener != null) {
            // The click handler keeps the position from this bind and is replaced on every rebind.
            holder.itemView.setOnClickListener(object : DebouncedClickListener() {
                override fun onSafeClick(v: View) {
                    itemClickListener?.onItemClick(
                        holder.itemView,
                        position,
                        mData[position]
                    )
                }
            }
            )

        }
        // Runs after the click wiring, so a subclass can still replace the row's click listener in
        // convertItem.
        convertItem(holder, position, mData[position])
    }


    /**
     * In multi-type mode this overwrites the shared layoutResId with each view type, which
     * discards any value from setLayoutResId.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        if (multiTypeSupport != null) {
            this@BaseRecyclerAdapter.layoutResId = viewType
        }
        val v = inflater.inflate(layoutResId, parent, false)
        return BaseViewHolder(v)
    }

    fun setLayoutResId(layoutResId: Int) {
        this.layoutResId = layoutResId
    }
}
