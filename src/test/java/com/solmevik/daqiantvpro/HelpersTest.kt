/*
 * Exercises small UI helpers on their own: VolumeChangeHelper's broadcast listener,
 * GridSpaceItemDecoration's offsets, MyItemBridgeAdapter's focus and click callbacks,
 * FixedFocusHighlightHelper's selection and zoom, and BaseListRowPresenter's handoff of its click
 * listener. Views go through shown, which sets them as the content of a fresh FragmentActivity and
 * drains the main looper so they are laid out and have children to inspect. Items come from items,
 * an ArrayObjectAdapter of strings that TextPresenter binds to fixed-size, focusable text views.
 */
package com.solmevik.daqiantvpro

import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.FocusHighlight
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.VerticalGridView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nornelix.base.widgets.focus.FixedFocusHighlightHelper
import com.nornelix.base.widgets.focus.MyItemBridgeAdapter
import com.solmevik.daqiantvpro.ui.decoration.GridSpaceItemDecoration
import com.solmevik.daqiantvpro.ui.main.BaseListRowPresenter
import com.solmevik.daqiantvpro.utils.VolumeChangeHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The helpers that nothing in this version calls yet (and the focus helper of the channel dialog), each used as a caller would. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class HelpersTest {

    /**
     * Binds each string item to a 200 by 50 px TextView that can take focus in touch mode, so
     * requestFocus works whichever mode the test runs in.
     */
    private class TextPresenter : Presenter() {
        override fun onCreateViewHolder(parent: ViewGroup) = ViewHolder(TextView(parent.context).apply {
            isFocusableInTouchMode = true
            layoutParams = ViewGroup.LayoutParams(200, 50)
        })

        override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
            (viewHolder.view as TextView).text = item as String
        }

        override fun onUnbindViewHolder(viewHolder: ViewHolder) {}
    }

    /**
     * addAll at index 0 keeps the names in the order given; calling it with no names gives an
     * empty adapter.
     */
    private fun items(vararg names: String) = ArrayObjectAdapter(TextPresenter()).apply { addAll(0, names.toList()) }

    /** [view] shown as an activity's content, laid out. */
    private fun <T : View> shown(view: (FragmentActivity) -> T): T {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        return view(activity).also {
            activity.setContentView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // Idling runs the layout pass that setContentView posts, so the child views exist when
            // the caller looks for them.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun volumeHelperTellsSilentAndAudibleMusicVolumeUntilUnregistered() {
        val context = RuntimeEnvironment.getApplication()
        val audio = context.getSystemService(AudioManager::class.java)
        val heard = mutableListOf<String>()
        val helper = VolumeChangeHelper(context)
        helper.registerListener(object : VolumeChangeHelper.VolumeChangeListener {
            override fun onVolumeSilent() { heard.add("silent") }
            override fun onVolumeAudible() { heard.add("audible") }
        })
        // Sets the music volume, then broadcasts the volume-changed action naming stream, and
        // idles so the helper's receiver runs before the next change.
        fun changed(stream: Int, volume: Int) {
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
            context.sendBroadcast(Intent(VolumeChangeHelper.volumeChangedAction).putExtra(VolumeChangeHelper.streamTypeExtra, stream))
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Expected trace: music at 0 gives "silent" and music at 5 gives "audible". The
        // ring-stream change adds nothing, and after unregisterListener the last music change at 0
        // adds nothing either, which leaves two entries.
        changed(AudioManager.STREAM_MUSIC, 0)
        changed(AudioManager.STREAM_MUSIC, 5)
        changed(AudioManager.STREAM_RING, 0)
        helper.unregisterListener()
        changed(AudioManager.STREAM_MUSIC, 0)
        assertEquals(listOf("silent", "audible"), heard)
    }

    @Test
    fun gridDecorationSpacesColumnsEvenlyAndRowsAfterTheFirst() {
        val grid = shown { activity ->
            RecyclerView(activity).apply {
                layoutManager = GridLayoutManager(activity, 3)
                addItemDecoration(GridSpaceItemDecoration(3, 40, 30))
                adapter = ItemBridgeAdapter(items("a", "b", "c", "d", "e"))
            }
        }
        val lm = grid.layoutManager!!
        // Offsets are read back through the layout manager, which holds each child's decoration
        // insets once layout has run.
        val offsets = (0 until grid.childCount).map { grid.getChildAt(it) }
            .map { listOf(lm.getLeftDecorationWidth(it), lm.getTopDecorationHeight(it), lm.getRightDecorationWidth(it)) }
        // Worked numbers for 5 items in 3 columns: each column gives up 20 px in all, split 0/20,
        // 10/10 and 20/0, so each gap between neighbours is 20 + 10 = 30. Items 3 and 4 start the
        // second row and get 40 on top, while the first row gets none.
        assertEquals(listOf(listOf(0, 0, 20), listOf(10, 0, 10), listOf(20, 0, 0), listOf(0, 40, 20), listOf(10, 40, 10)), offsets)
    }

    @Test
    fun bridgeAdapterHandsAnItemsFocusAndClickToItsListenersAndConsumesLongPresses() {
        val events = mutableListOf<String>()
        val grid = shown { activity ->
            VerticalGridView(activity).apply {
                adapter = object : MyItemBridgeAdapter(items("a", "b")) {
                    override fun getItemClickListener() = ItemClickListener { _, _, item -> events.add("click $item") }
                    override fun getItemFocusListener() =
                        ItemFocusListener { _, _, item, hasFocus, row -> events.add("focus $item $hasFocus $row") }
                }
            }
        }
        // Showing the grid already moves focus to its first item; clearing drops those events so
        // the list holds only what the steps below cause.
        events.clear()
        grid.getChildAt(1).requestFocus()
        grid.getChildAt(1).performClick()
        // performLongClick returns true only when something handled the long press, so this checks
        // that the adapter consumes it.
        assertTrue(grid.getChildAt(0).performLongClick())
        // Moving focus from a to b reports a losing focus before b gaining it, each with its row
        // index; the click reports only b.
        assertEquals(listOf("focus a false 0", "focus b true 1", "click b"), events)
    }

    @Test
    fun focusHighlightHelperKeepsTheFocusedItemSelectedAndZoomed() {
        val adapter = ItemBridgeAdapter(items("a", "b"))
        // The helper goes onto the adapter before the grid receives it, so every view holder the
        // grid creates carries the highlight.
        FixedFocusHighlightHelper.setupBrowseItemFocusHighlightWithSelected(adapter, FocusHighlight.ZOOM_FACTOR_MEDIUM)
        val grid = shown { activity -> VerticalGridView(activity).apply { this.adapter = adapter } }
        val (first, second) = listOf(grid.getChildAt(0), grid.getChildAt(1))
        second.requestFocus()
        // A second of looper time lets the zoom animation finish before scaleX is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf(false, true), listOf(first.isSelected, second.isSelected))
        assertTrue(second.scaleX > 1f && first.scaleX == 1f)
        first.requestFocus()
        // Selection follows focus straight away, with no need to let the animation run.
        assertEquals(listOf(true, false), listOf(first.isSelected, second.isSelected))
    }

    @Test
    fun rowPresenterGivesAttachedRowsItsClickListenerAndTakesItBack() {
        val parent = shown { activity -> FrameLayout(activity) }
        val listener = BaseOnItemViewClickedListener<Any> { _, _, _, _ -> }
        val presenter = BaseListRowPresenter().apply { setOnItemViewClickedListener(listener) }
        val holder = presenter.onCreateViewHolder(parent)
        // Attaching hands the presenter's own listener to the row's view holder, and detaching
        // sets it back to null.
        presenter.onViewAttachedToWindow(holder)
        assertSame(listener, presenter.getRowViewHolder(holder).onItemViewClickedListener)
        presenter.onViewDetachedFromWindow(holder)
        assertNull(presenter.getRowViewHolder(holder).onItemViewClickedListener)

        // Without a listener of its own, the presenter leaves a row's listener alone.
        val plain = BaseListRowPresenter()
        val other = plain.onCreateViewHolder(parent)
        plain.getRowViewHolder(other).onItemViewClickedListener = listener
        plain.onViewAttachedToWindow(other)
        plain.onViewDetachedFromWindow(other)
        assertSame(listener, plain.getRowViewHolder(other).onItemViewClickedListener)
    }
}
