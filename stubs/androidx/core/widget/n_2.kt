// Stand-in for the AndroidX core library's text view helpers of API 23.
package androidx.core.widget

import android.widget.TextView

object n_2 {
    @JvmStatic
    fun a(textView: TextView): Int = textView.breakStrategy

    @JvmStatic
    fun d(textView: TextView): Int = textView.hyphenationFrequency
}
