/*
 * Wraps an IdentityCredential in a platform BiometricPrompt.CryptoObject, with the deprecation
 * warning on that constructor suppressed.
 */
package biometric

import android.hardware.biometrics.BiometricPrompt
import android.security.identity.IdentityCredential

object CryptoObjectApi30 {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun fromIdentityCredential(credential: IdentityCredential): BiometricPrompt.CryptoObject =
        BiometricPrompt.CryptoObject(credential)
}
