// Stand-in for the AppCompat library's tooltip handler, used below API 26: a long click shows the
// text in a popup by the view.
package androidx.appcompat.widget

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

class Y0_2(
    @JvmField val c: View,
    private val text: CharSequence?,
) : View.OnLongClickListener, View.OnHoverListener {
    private var popup: PopupWindow? = null

    init {
        c.setOnLongClickListener(this)
        c.setOnHoverListener(this)
        c.isLongClickable = true
    }

    override fun onLongClick(v: View): Boolean {
        m?.a()
        val label = TextView(c.context)
        label.text = text
        popup = PopupWindow(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popup?.showAsDropDown(c)
        m = this
        return true
    }

    override fun onHover(v: View, event: MotionEvent): Boolean {
        b(this)
        return false
    }

    /** Hides the popup. */
    fun a() {
        popup?.dismiss()
        popup = null
        if (m === this) {
            m = null
        }
    }

    companion object {
        /** The handler whose view the pointer hovers. */
        @JvmField
        var l: Y0_2? = null

        /** The handler whose popup is shown. */
        @JvmField
        var m: Y0_2? = null

        @JvmStatic
        fun b(handler: Y0_2?) {
            l = handler
        }
    }
}
