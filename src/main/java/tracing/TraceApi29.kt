/*
 * Reports whether system tracing is currently enabled, through android.os.Trace.
 */
package tracing

import android.os.Trace

object TraceApi29 {
    @JvmStatic
    fun isEnabled(): Boolean = Trace.isEnabled()
}
