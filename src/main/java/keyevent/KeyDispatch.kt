/*
 * Routes key events that nothing handled to views with unhandled-key listeners. Each key-down
 * rebuilds a weak map of every attached listener view and all its ancestors. findTaker then
 * descends from the root only through mapped views. The shared listenerViews list is read under
 * its own lock.
 */
package keyevent

import android.util.SparseArray
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import java.lang.ref.WeakReference
import java.util.WeakHashMap

object KeyDispatch {
    /**
     * Offers an event that nothing handled to the unhandled-key listeners below root, last child
     * first; the first view with listeners takes it. A key-down taken is captured under its key
     * code in root's state. Returns whether a view took the event.
     */
    @JvmStatic
    fun dispatchUnhandledKeyEvent(root: View, event: KeyEvent): Boolean {
        // The state lives in root's tag, so a key-up reuses the map that its key-down built.
        var state = root.getTag(2131296464) as UnhandledKeyState?
        if (state == null) {
            state = UnhandledKeyState()
            root.setTag(2131296464, state)
        }
        if (event.action == KeyEvent.ACTION_DOWN) {
            val map = state.listenerViewMap ?: WeakHashMap<View, Boolean>().also { state.listenerViewMap = it }
            map.clear()
            synchronized(UnhandledKeyState.listenerViews) {
                for (reference in UnhandledKeyState.listenerViews) {
                    var view = reference.get()
                    if (view == null || !view.isAttachedToWindow) continue
                    while (view != null) {
                        map[view] = true
                        view = view.parent as? View
                    }
                }
            }
        }
        val taker = findTaker(root, state.listenerViewMap)
        if (taker != null && event.action == KeyEvent.ACTION_DOWN) {
            val capturedKeys = state.capturedKeys ?: SparseArray<WeakReference<View>>().also { state.capturedKeys = it }
            capturedKeys.put(event.keyCode, WeakReference(taker))
        }
        return taker != null
    }

    private fun findTaker(view: View, listenerViewMap: WeakHashMap<View, Boolean>?): View? {
        // An unmapped view has no listener view below it, which prunes the walk; before any
        // key-down there is no map, and nothing takes the event.
        if (listenerViewMap == null || !listenerViewMap.containsKey(view)) return null
        if (view is ViewGroup) {
            // Children are tried before the view itself, last child first, so the deepest and
            // topmost listener view wins.
            for (i in view.childCount - 1 downTo 0) {
                val taker = findTaker(view.getChildAt(i), listenerViewMap)
                if (taker != null) return taker
            }
        }
        val listeners = view.getTag(2131296465) as ArrayList<*>?
        return if (listeners != null && listeners.isNotEmpty()) view else null
    }
}
