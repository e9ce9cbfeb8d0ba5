/*
 * Builds a keystore key spec one call at a time. A builder is created for an alias and purpose
 * bits, the CBC block mode and PKCS7 padding are set on it, the spec is built, and a KeyGenerator
 * is initialised with it. The setters change the builder in place, so they must run before build.
 */
package biometric

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import javax.crypto.KeyGenerator

/**
 * Builds the spec of an AndroidKeyStore key for "AES/CBC/PKCS7Padding".
 */
object KeyGenApi23 {
    @JvmStatic
    fun newKeyBuilder(alias: String, purposes: Int): KeyGenParameterSpec.Builder = KeyGenParameterSpec.Builder(alias, purposes)

    @JvmStatic
    fun setBlockModes(builder: KeyGenParameterSpec.Builder) {
        builder.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
    }

    @JvmStatic
    fun setEncryptionPaddings(builder: KeyGenParameterSpec.Builder) {
        builder.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
    }

    @JvmStatic
    fun build(builder: KeyGenParameterSpec.Builder): KeyGenParameterSpec = builder.build()

    @JvmStatic
    fun initKeyGenerator(generator: KeyGenerator, spec: KeyGenParameterSpec) {
        generator.init(spec)
    }
}
