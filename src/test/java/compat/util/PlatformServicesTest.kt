/*
 * Checks the platform-facing helpers of CompatStatement under Robolectric: trace state, unwrapping
 * of reflective call failures, a keystore cipher for biometric prompts, holder conversion,
 * authenticator support and the app-op permission result. The biometric test adds the
 * AndroidKeyStore provider itself and removes it in a finally block, so later tests never see it.
 */
package compat.util

import android.Manifest
import android.app.AppOpsManager
import android.hardware.biometrics.BiometricManager.Authenticators
import android.os.Process
import android.os.Trace
import crypto.CryptoHolder
import keystore.AndroidKeyStoreProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.security.Security
import javax.crypto.Mac

/** Tracing, biometric crypto and the app-op permission check. */
@RunWith(RobolectricTestRunner::class)
class PlatformServicesTest {
    @Test
    fun tracing() {
        assertEquals(Trace.isEnabled(), CompatStatement.isTraceTagEnabled())

        val runtime = IllegalStateException()
        // An unchecked cause is rethrown as itself, and an Error cause comes back wrapped in a
        // RuntimeException. An exception that is not an InvocationTargetException is left alone,
        // and nothing is thrown.
        assertSame(runtime, assertThrows(IllegalStateException::class.java) {
            CompatStatement.rethrowInvocationCause(InvocationTargetException(runtime))
        })
        val error = AssertionError()
        assertSame(error, assertThrows(RuntimeException::class.java) {
            CompatStatement.rethrowInvocationCause(InvocationTargetException(error))
        }.cause)
        CompatStatement.rethrowInvocationCause(IOException())
    }

    @Test
    fun biometricCrypto() {
        // With no AndroidKeyStore provider installed, the helper returns null instead of throwing.
        assertNull(CompatStatement.createFakeCryptoObject())

        // The platform installs the device keystore; here the caller does.
        Security.addProvider(AndroidKeyStoreProvider())
        val holder = try {
            CompatStatement.createFakeCryptoObject()!!
        } finally {
            Security.removeProvider("AndroidKeyStore")
        }
        val cipher = holder.cipher!!
        assertEquals("AES/CBC/PKCS7Padding", cipher.algorithm)
        // The cipher is ready to encrypt: 16 zero bytes, one block, come out as 32, because PKCS7
        // adds a whole block of padding.
        assertEquals(32, cipher.doFinal(ByteArray(16)).size)

        // Conversion keeps the same primitive object, whichever kind the holder carries, and a
        // null holder gives null.
        assertSame(cipher, CompatStatement.toBiometricCryptoObject(holder)!!.cipher)
        val mac = Mac.getInstance("HmacSHA256")
        assertSame(mac, CompatStatement.toBiometricCryptoObject(CryptoHolder(mac))!!.mac)
        assertNull(CompatStatement.toBiometricCryptoObject(null))

        // Strong biometrics, device credential and both together are supported, but the value 1
        // alone is not.
        assertTrue(CompatStatement.isSupportedFeature(Authenticators.BIOMETRIC_STRONG))
        assertTrue(CompatStatement.isSupportedFeature(Authenticators.DEVICE_CREDENTIAL))
        assertTrue(CompatStatement.isSupportedFeature(Authenticators.BIOMETRIC_STRONG or Authenticators.DEVICE_CREDENTIAL))
        assertFalse(CompatStatement.isSupportedFeature(1))
    }

    @Test
    fun appOpPermissionCheck() {
        val application = RuntimeEnvironment.getApplication()
        // Before the grant the result is -1. Granted with the op allowed, it is 0. Granted but
        // with the op set to ignored, it is -2.
        assertEquals(-1, CompatStatement.checkOpPermission(application, Manifest.permission.CAMERA))
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
        assertEquals(0, CompatStatement.checkOpPermission(application, Manifest.permission.CAMERA))
        val appOps = application.getSystemService(AppOpsManager::class.java)
        shadowOf(appOps).setMode("android:camera", Process.myUid(), application.packageName, AppOpsManager.MODE_IGNORED)
        assertEquals(-2, CompatStatement.checkOpPermission(application, Manifest.permission.CAMERA))
    }
}
