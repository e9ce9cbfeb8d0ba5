// Stand-in for the AndroidX core library's action-mode callback wrapper of a text view.
package androidx.core.widget

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView

class q_2(
    private val callback: ActionMode.Callback,
    private val textView: TextView,
) : ActionMode.Callback {
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean = callback.onCreateActionMode(mode, menu)

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = callback.onPrepareActionMode(mode, menu)

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean = callback.onActionItemClicked(mode, item)

    override fun onDestroyActionMode(mode: ActionMode) {
        callback.onDestroyActionMode(mode)
    }
}
