/*
 * Tests the two list adapters by laying each one out in a real RecyclerView inside a Robolectric
 * activity and then driving its rows. rows() attaches the adapter, runs the main looper so layout
 * happens, and returns the item view of every position. The tests then check which child views are
 * visible and tap them. Listener calls are recorded in the shared events list, so both their order
 * and their arguments are compared at once.
 */
package com.cymezo.weddingphoto

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.weddingphoto.adapter.BaseRecyclerAdapter
import com.cymezo.weddingphoto.adapter.OnItemClickListener
import com.cymezo.weddingphoto.adapter.PhotoAdapter
import com.cymezo.weddingphoto.adapter.ProblemAdapter
import com.cymezo.weddingphoto.data.ProblemBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdaptersTest {
    /**
     * Filled by the listeners each test installs; JUnit 4 makes a new test instance per test
     * method, so the list starts empty in each.
     */
    private val events = mutableListOf<String>()
    /**
     * Built and set up on first use and shared by every rows() call; each call replaces the
     * content view, so only the rows of the latest call are on screen.
     */
    private val activity by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }

    /** The rows of [adapter] as a RecyclerView in an activity lays them out. */
    private fun rows(adapter: BaseRecyclerAdapter<*>): List<View> {
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        list.adapter = adapter
        activity.setContentView(list)
        // Running the looper performs the pending layout pass; without it
        // findViewHolderForAdapterPosition finds no holder and the !! below throws.
        shadowOf(activity.mainLooper).idle()
        // Every position needs a laid-out holder, so this only works for lists short enough to fit
        // on the screen at once.
        return (0 until adapter.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun View.tap(id: Int) = assertTrue(findViewById<View>(id).performClick())

    /**
     * The photo adapter under test, with an action listener that records deletes with their
     * position and adds as "add".
     */
    private fun photos(data: List<String>) = PhotoAdapter(activity, R.layout.item_photo, data).apply {
        setOnAddListener(object : PhotoAdapter.OnPhotoActionListener {
            override fun onDelete(position: Int) { events += "delete $position" }
            override fun onAdd() { events += "add" }
        })
    }

    @Test
    fun photoGridShowsPhotosThenTheAddCellUpToFive() {
        // the list starts with the add slot's placeholder, so row i shows and deletes entry i + 1
        val rows = rows(photos(listOf("", "/a.jpg", "/b.jpg")))
        assertTrue(rows[0].shown(R.id.iv_del) && !rows[0].shown(R.id.iv_photo_add))
        assertTrue(rows[2].shown(R.id.iv_photo_add) && !rows[2].shown(R.id.iv_del))
        rows[1].tap(R.id.iv_del)
        rows[0].tap(R.id.iv_del)
        rows[2].tap(R.id.iv_photo_add)
        assertEquals(listOf("delete 2", "delete 1", "add"), events)

        // With five list entries, row 4 shows none of the feedback, add and delete views, so no
        // add cell is offered once the list is full.
        val full = rows(photos(listOf("", "/a", "/b", "/c", "/d")))
        assertTrue(full[3].shown(R.id.iv_del))
        listOf(R.id.iv_photo_feedback, R.id.iv_photo_add, R.id.iv_del).forEach { assertTrue(!full[4].shown(it)) }
        // the hidden cell's holder bound again for a photo shows it
        val list = full[4].parent as RecyclerView
        // Position 3 is a photo position, so rebinding row 4's holder there shows the photo views
        // again; visibility is set on each bind rather than once.
        list.adapter!!.bindViewHolder(list.getChildViewHolder(full[4]), 3)
        assertTrue(full[4].shown(R.id.iv_photo_feedback) && full[4].shown(R.id.iv_del))
    }

    @Test
    fun questionsOpenAndCloseOnTheirTitle() {
        val data = listOf(ProblemBean("如何打印", "在订单中点打印"), ProblemBean("如何退款", "联系客服"))
        // The first question is opened and closed while the second stays shut, which checks that
        // rows expand independently.
        val adapter = ProblemAdapter(activity, R.layout.item_problem, data)
        adapter.setOnItemClickListener(object : OnItemClickListener<ProblemBean> {
            override fun onItemClick(view: View, position: Int, t: ProblemBean) { events += "$position ${t.title}" }
        })
        val rows = rows(adapter)
        // Reads which mipmap the expand arrow was created from, through Robolectric's drawable
        // shadow.
        fun arrow(row: View) = shadowOf(row.findViewById<ImageView>(R.id.iv_question).drawable).createdFromResId
        assertEquals("如何退款", rows[1].findViewById<TextView>(R.id.tv_question_title).text.toString())
        assertEquals("联系客服", rows[1].findViewById<TextView>(R.id.tv_question_content).text.toString())
        assertTrue(!rows[0].shown(R.id.tv_question_content))
        rows[0].tap(R.id.ll_question_title)
        assertTrue(rows[0].shown(R.id.tv_question_content) && !rows[1].shown(R.id.tv_question_content))
        assertEquals(R.mipmap.service_icon_up, arrow(rows[0]))
        rows[0].tap(R.id.ll_question_title)
        assertTrue(!rows[0].shown(R.id.tv_question_content))
        assertEquals(R.mipmap.service_icon_down, arrow(rows[0]))
        // Tapping the row itself, not its title, reaches the item click listener with position 1
        // and its bean; the title taps before it added nothing to events.
        assertTrue(rows[1].performClick())
        assertEquals(listOf("1 如何退款"), events)
    }
}
