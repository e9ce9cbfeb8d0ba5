// Stand-in for the AndroidX core library's TextViewCompat: its helpers of API 23, 24 and 28, and
// its action-mode callback wrapper of a text view.
package androidx.core.widget

import android.icu.text.DecimalFormatSymbols
import android.text.PrecomputedText
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import java.util.Locale

object TextViewCompat {
    object Api23Impl {
        @JvmStatic
        fun getBreakStrategy(textView: TextView): Int = textView.breakStrategy

        @JvmStatic
        fun getHyphenationFrequency(textView: TextView): Int = textView.hyphenationFrequency
    }

    object Api24Impl {
        @JvmStatic
        fun getInstance(locale: Locale): DecimalFormatSymbols = DecimalFormatSymbols.getInstance(locale)
    }

    object Api28Impl {
        @JvmStatic
        fun getTextMetricsParams(textView: TextView): PrecomputedText.Params = textView.textMetricsParams

        /** The strings of the ten digits, from the zero digit up. */
        @JvmStatic
        fun getDigitStrings(symbols: DecimalFormatSymbols): Array<String> = symbols.digitStrings

        @JvmStatic
        fun setFirstBaselineToTopHeight(textView: TextView, px: Int) {
            textView.firstBaselineToTopHeight = px
        }
    }

    class OreoCallback(
        private val callback: ActionMode.Callback,
        private val textView: TextView,
    ) : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean = callback.onCreateActionMode(mode, menu)

        /**
         * This stub only forwards to the wrapped callback, unlike AndroidX, whose OreoCallback on
         * API 26 and 27 also rebuilds the menu's process-text items before forwarding.
         */
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = callback.onPrepareActionMode(mode, menu)

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean = callback.onActionItemClicked(mode, item)

        override fun onDestroyActionMode(mode: ActionMode) {
            callback.onDestroyActionMode(mode)
        }
    }
}
