// Stand-in for the protobuf library's invalid-protocol-buffer exception.
package androidx.datastore.preferences.protobuf

import java.io.IOException

class C_2(message: String?) : IOException(message)
