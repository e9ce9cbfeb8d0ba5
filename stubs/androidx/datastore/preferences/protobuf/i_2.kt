// Stand-in for the protobuf library's immutable byte string.
package androidx.datastore.preferences.protobuf

class i_2(bytes: ByteArray) {
    private val bytes = bytes.copyOf()

    fun size(): Int = bytes.size

    /** The byte at index. */
    fun a(index: Int): Byte = bytes[index]
}
