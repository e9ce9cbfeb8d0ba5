// Stand-in for the WebView provider's glue class, which a device's WebView package holds: its
// provider factory answers every call with null.
package org.chromium.support_lib_glue

import java.lang.reflect.InvocationHandler

object SupportLibReflectionUtil {
    /**
     * Every call yields null, unlike a real WebView provider.
     */
    @JvmStatic
    fun createWebViewProviderFactory(): InvocationHandler = InvocationHandler { _, _, _ -> null }
}
