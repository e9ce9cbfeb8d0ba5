package keyevent

import android.util.SparseArray
import android.view.KeyEvent
import android.view.View
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/** The unhandled-key state of one view, kept in its tag 2131296464. */
class UnhandledKeyState {
    /** The views that hold, or contain, a view with unhandled-key listeners. */
    var listenerViewMap: WeakHashMap<View, Boolean>? = null

    /** The view that took each key's key-down, by key code. */
    var capturedKeys: SparseArray<WeakReference<View>>? = null

    /**
     * Held weakly, so the state never keeps an event alive.
     */
    var lastDispatchedEvent: WeakReference<KeyEvent>? = null

    /**
     * listenerViews is shared by all roots; synchronize on the list when reading or changing it.
     */
    companion object {
        /** The views that have unhandled-key listeners. */
        @JvmField
        val listenerViews = ArrayList<WeakReference<View>>()
    }
}
