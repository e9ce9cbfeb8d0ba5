package appops

import android.app.AppOpsManager
import android.content.Context

object AppOpsHelper29 {
    /**
     * Null when the context offers no app-op service.
     */
    @JvmStatic
    fun getManager(context: Context): AppOpsManager? = context.getSystemService(AppOpsManager::class.java)

    /**
     * The op's mode for uid and packageName, without throwing; with no manager the op counts as
     * ignored.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun checkOp(manager: AppOpsManager?, op: String, uid: Int, packageName: String): Int =
        manager?.checkOpNoThrow(op, uid, packageName) ?: AppOpsManager.MODE_IGNORED

    /**
     * The package name this context's app-op calls should use.
     */
    @JvmStatic
    fun getOpPackageName(context: Context): String = context.opPackageName
}
