package appops

import android.app.AppOpsManager
import android.content.Context

/**
 * Thin wrappers over AppOpsManager and Context, so callers can use them as plain statics.
 */
object AppOpsHelper {
    /**
     * The app op tied to a permission, or null when the permission has none.
     */
    @JvmStatic
    fun permissionToOp(permission: String): String? = AppOpsManager.permissionToOp(permission)

    /**
     * Null when the context offers no service of class cls.
     */
    @JvmStatic
    fun <T> getSystemService(context: Context, cls: Class<T>): T? = context.getSystemService(cls)

    /**
     * Notes the op for packageName and returns its mode; with no manager the op counts as
     * ignored.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun noteOp(manager: AppOpsManager?, op: String, packageName: String): Int =
        manager?.noteProxyOpNoThrow(op, packageName) ?: AppOpsManager.MODE_IGNORED
}
