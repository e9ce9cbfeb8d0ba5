package keyevent

import android.view.KeyEvent

/** What dispatches a key event on its own, as an Activity does. */
interface KeyDispatchComponent {
    /**
     * Returns whether the event was handled.
     */
    fun superDispatchKeyEvent(event: KeyEvent): Boolean
}
