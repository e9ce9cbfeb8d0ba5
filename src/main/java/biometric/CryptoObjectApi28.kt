/*
 * Wraps a Cipher, Signature or Mac in the platform BiometricPrompt.CryptoObject, with one static
 * factory per primitive so each caller picks the matching constructor.
 */
package biometric

import android.hardware.biometrics.BiometricPrompt
import java.security.Signature
import javax.crypto.Cipher
import javax.crypto.Mac

object CryptoObjectApi28 {
    @JvmStatic
    fun fromCipher(cipher: Cipher): BiometricPrompt.CryptoObject = BiometricPrompt.CryptoObject(cipher)

    @JvmStatic
    fun fromSignature(signature: Signature): BiometricPrompt.CryptoObject = BiometricPrompt.CryptoObject(signature)

    @JvmStatic
    fun fromMac(mac: Mac): BiometricPrompt.CryptoObject = BiometricPrompt.CryptoObject(mac)
}
