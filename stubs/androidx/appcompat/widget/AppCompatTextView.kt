// Stand-in for the AppCompat library's text view, which this program receives from its caller.
package androidx.appcompat.widget

import android.content.Context
import android.widget.TextView

/**
 * Adds nothing to TextView, unlike AppCompat's, which adds tinting.
 */
open class AppCompatTextView(context: Context) : TextView(context)
