/*
 * Checks key dispatch through CompatStatement with a component that records the events it
 * receives. Then loads the WebView provider factory, both before and after a fake provider is
 * installed in Robolectric's ShadowWebView.
 */
package compat.util

import android.view.KeyEvent
import android.view.View
import android.webkit.WebViewFactoryProvider
import keyevent.KeyDispatchComponent
import org.chromium.support_lib_glue.SupportLibReflectionUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Proxy

/** Key dispatch and the WebView provider factory. */
@RunWith(RobolectricTestRunner::class)
class KeyAndWebViewTest {
    @Test
    fun keyDispatch() {
        val event = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)
        // With every target null, the event counts as unhandled.
        assertFalse(CompatStatement.dispatchKeyEventCompat(null, null, null, event))

        val received = ArrayList<KeyEvent>()
        val component = object : KeyDispatchComponent {
            override fun superDispatchKeyEvent(event: KeyEvent): Boolean {
                received += event
                return true
            }
        }
        val view = View(RuntimeEnvironment.getApplication())
        // A component that handles the event receives it exactly once and the result is true;
        // afterwards nothing is pending for the view.
        assertTrue(CompatStatement.dispatchKeyEventCompat(component, view, null, event))
        assertEquals(listOf(event), received)
        assertFalse(CompatStatement.isKeyEventPending(view, event))
    }

    @Test
    fun webViewProviderFactory() {
        // Without an installed provider, loading fails with ClassNotFoundException.
        assertThrows(ClassNotFoundException::class.java) { CompatStatement.loadWebViewProviderFactory() }

        // The host's part: the installed WebView provider reports the loader of its glue classes.
        val loader = SupportLibReflectionUtil::class.java.classLoader
        // The proxy answers getWebViewClassLoader with the glue classes' loader, and null for
        // every other method.
        val provider = Proxy.newProxyInstance(loader, arrayOf(WebViewFactoryProvider::class.java)) { _, method, _ ->
            if (method.name == "getWebViewClassLoader") loader else null
        }
        ReflectionHelpers.setStaticField(ShadowWebView::class.java, "webViewFactoryProvider", provider)
        val handler = CompatStatement.loadWebViewProviderFactory()
        // The handler's class name begins with SupportLibReflectionUtil's name, so it came from
        // the glue classes reached through that loader.
        assertTrue(handler.javaClass.name.startsWith(SupportLibReflectionUtil::class.java.name))
    }
}
