// Stand-in for the AppCompat library's tooltip handler, used below API 26: a long click shows the
// text in a popup by the view.
package androidx.appcompat.widget

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

class TooltipCompatHandler(
    @JvmField val anchor: View,
    private val text: CharSequence?,
) : View.OnLongClickListener, View.OnHoverListener {
    private var popup: PopupWindow? = null

    init {
        anchor.setOnLongClickListener(this)
        anchor.setOnHoverListener(this)
        anchor.isLongClickable = true
    }

    override fun onLongClick(v: View): Boolean {
        activeHandler?.hide()
        val label = TextView(anchor.context)
        label.text = text
        popup = PopupWindow(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popup?.showAsDropDown(anchor)
        activeHandler = this
        return true
    }

    /**
     * Only records the pending handler; AppCompat's handler also shows the tooltip on hover.
     */
    override fun onHover(v: View, event: MotionEvent): Boolean {
        setPendingHandler(this)
        return false
    }

    fun hide() {
        popup?.dismiss()
        popup = null
        if (activeHandler === this) {
            activeHandler = null
        }
    }

    companion object {
        /** The handler whose view the pointer hovers. */
        @JvmField
        var pendingHandler: TooltipCompatHandler? = null

        /** The handler whose popup is shown. */
        @JvmField
        var activeHandler: TooltipCompatHandler? = null

        @JvmStatic
        fun setPendingHandler(handler: TooltipCompatHandler?) {
            pendingHandler = handler
        }
    }
}
