/*
 * Checks the file, text and view helpers of CompatStatement against real Robolectric views and the
 * application's cache directory. Font files are named from the process and thread ids plus a
 * counter, and the rest of fontFiles reuses the first file made. The text and view checks compare
 * each helper's effect with the properties the view itself reports.
 */
package compat.util

import android.content.Context
import android.net.Uri
import android.os.Process
import android.text.Layout
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayInputStream
import java.io.File
import kotlin.math.abs

/**
 * Font files, text views, tooltips and view state. Native graphics, since the legacy
 * Paint copies no text size.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class ViewHelpersTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun fontFiles() {
        // The counter starts at 0 and goes up by one per file, so the first file ends in 0 and the
        // next in 1.
        val prefix = ".font" + Process.myPid() + "-" + Process.myTid() + "-"
        val first = CompatStatement.createTempFontFile(context)!!
        assertEquals(File(context.cacheDir, prefix + "0"), first)
        assertEquals(0L, first.length())
        assertEquals(prefix + "1", CompatStatement.createTempFontFile(context)!!.name)

        val data = ByteArray(2500) { (it * 7).toByte() }
        // The file starts out longer than the data, so an exact match afterwards shows the copy
        // replaces the old content instead of writing over its start.
        first.writeBytes(ByteArray(4000))
        assertTrue(CompatStatement.copyStreamToFile(first, ByteArrayInputStream(data)))
        assertArrayEquals(data, first.readBytes())

        val raw = File(context.cacheDir, "raw")
        // Copies a built-in raw resource and compares it with the same resource read directly.
        assertTrue(CompatStatement.copyRawResourceToFile(raw, context.resources, android.R.raw.loaderror))
        val expected = context.resources.openRawResource(android.R.raw.loaderror).use { it.readBytes() }
        assertArrayEquals(expected, raw.readBytes())

        // The mapped buffer is read-only and holds exactly the file's bytes, and a missing file
        // gives null.
        val buffer = CompatStatement.mapUriToBuffer(context, Uri.fromFile(first))!!
        assertTrue(buffer.isReadOnly)
        assertArrayEquals(data, ByteArray(buffer.remaining()).also { buffer.get(it) })
        assertNull(CompatStatement.mapUriToBuffer(context, Uri.fromFile(File(context.cacheDir, "missing"))))
    }

    @Test
    fun textViews() {
        val view = AppCompatTextView(context)
        // Size, break strategy and hyphenation are set on the view so the params can be checked
        // against them.
        view.textSize = 21f
        view.breakStrategy = Layout.BREAK_STRATEGY_HIGH_QUALITY
        view.hyphenationFrequency = Layout.HYPHENATION_FREQUENCY_FULL
        val params = CompatStatement.createTextLayoutParams(view)
        assertEquals(view.paint.textSize, params.textPaint.textSize, 0f)
        assertEquals(Layout.BREAK_STRATEGY_HIGH_QUALITY, params.breakStrategy)
        assertEquals(Layout.HYPHENATION_FREQUENCY_FULL, params.hyphenationFrequency)

        CompatStatement.setFirstBaselineToTopHeight(view, 40)
        assertEquals(40, view.firstBaselineToTopHeight)
        assertThrows(IllegalArgumentException::class.java) { CompatStatement.setFirstBaselineToTopHeight(view, -1) }

        // Padding becomes the height minus bottom only when the height exceeds abs(bottom). With
        // bottom 5, a height of 29 gives padding 24, while a height of exactly 5 leaves the
        // padding as it was.
        val bottom = view.paint.fontMetricsInt.bottom
        CompatStatement.setLastBaselineToBottomHeight(view, 24 + abs(bottom))
        assertEquals(24 + abs(bottom) - bottom, view.paddingBottom)
        CompatStatement.setLastBaselineToBottomHeight(view, abs(bottom))
        assertEquals(24 + abs(bottom) - bottom, view.paddingBottom)

        val callback = object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu) = true

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = true

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = true

            override fun onDestroyActionMode(mode: ActionMode) {}
        }
        // For this view the callback comes back as the same object, and null stays null.
        assertSame(callback, CompatStatement.wrapActionModeCallback(callback, view))
        assertNull(CompatStatement.wrapActionModeCallback(null, view))
    }

    @Test
    fun tooltips() {
        val view = TextView(context)
        // An empty text clears the tooltip to null instead of storing an empty string.
        CompatStatement.setTooltipCompat(view, "Save")
        assertEquals("Save", view.tooltipText)
        CompatStatement.setTooltipCompat(view, "")
        assertNull(view.tooltipText)
    }

    @Test
    fun viewState() {
        val view = View(context)
        // The values seen here are 2 for visible, 4 for transparent or invisible, and 3 for gone;
        // zero alpha counts like invisible even while visibility is visible.
        assertEquals(2, CompatStatement.getViewCompatVisibility(view))
        view.alpha = 0f
        assertEquals(4, CompatStatement.getViewCompatVisibility(view))
        view.alpha = 1f
        view.visibility = View.INVISIBLE
        assertEquals(4, CompatStatement.getViewCompatVisibility(view))
        view.visibility = View.GONE
        assertEquals(3, CompatStatement.getViewCompatVisibility(view))

        val group = FrameLayout(context)
        CompatStatement.suppressLayoutCompat(group, true)
        assertTrue(group.isLayoutSuppressed)
        CompatStatement.suppressLayoutCompat(group, false)
        assertFalse(group.isLayoutSuppressed)
    }
}
