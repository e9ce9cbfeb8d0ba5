/*
 * Each public constructor takes exactly one primitive and passes null for the other three to the
 * private one. A reader therefore finds whichever field is non-null to learn which kind the holder
 * carries.
 */
package crypto

import android.security.identity.IdentityCredential
import java.security.Signature
import javax.crypto.Cipher
import javax.crypto.Mac

/**
 * Holds one crypto primitive for a biometric prompt; the others are null.
 */
class CryptoHolder private constructor(
    val cipher: Cipher?,
    val signature: Signature?,
    val mac: Mac?,
    val identityCredential: IdentityCredential?,
) {
    constructor(cipher: Cipher) : this(cipher, null, null, null)

    constructor(signature: Signature) : this(null, signature, null, null)

    constructor(mac: Mac) : this(null, null, mac, null)

    constructor(identityCredential: IdentityCredential) : this(null, null, null, identityCredential)
}
