// Stand-in for the AndroidX core library's text view helpers of API 28.
package androidx.core.widget

import android.text.PrecomputedText
import android.widget.TextView
import java.text.DecimalFormatSymbols

object p {
    @JvmStatic
    fun c(textView: TextView): PrecomputedText.Params = textView.textMetricsParams

    /** The strings of the ten digits, from the zero digit up. */
    @JvmStatic
    fun b(symbols: DecimalFormatSymbols): Array<String> = Array(10) { (symbols.zeroDigit + it).toString() }

    @JvmStatic
    fun d(textView: TextView, px: Int) {
        textView.firstBaselineToTopHeight = px
    }
}
