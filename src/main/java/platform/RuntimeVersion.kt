package platform

/**
 * The Android API level, read by reflection so that this also loads where Android is absent.
 */
object RuntimeVersion {
    @JvmStatic
    val version: Int? =
        try {
            Class.forName("android.os.Build\$VERSION").getField("SDK_INT").getInt(null)
        } catch (e: ReflectiveOperationException) {
            // Null off Android, where Build.VERSION cannot be found.
            null
        }
}
