// Stand-in for the AndroidX core library's locale helper of API 24.
package androidx.core.widget

import java.text.DecimalFormatSymbols
import java.util.Locale

object o_2 {
    @JvmStatic
    fun a(locale: Locale): DecimalFormatSymbols = DecimalFormatSymbols.getInstance(locale)
}
