package support

import android.os.Parcel
import continuation.Resumable

object Helpers {
    /** The continuation that resuming goes through; with no dispatcher here, the same one. */
    @JvmStatic
    fun intercept(continuation: Resumable): Resumable = continuation

    /** A failure result that a Resumable can tell from a value. */
    @JvmStatic
    fun failureOf(throwable: Throwable): Any = Result.failure<Any?>(throwable)

    /** A SafeParcel field header: the size in the high 16 bits, the field id in the low 16. */
    @JvmStatic
    fun writeHeader(parcel: Parcel, id: Int, size: Int) {
        // Example: size 8, id 3 gives 0x00080003. Sizes must stay below 0xFFFF, the marker for a
        // separate size.
        parcel.writeInt((size shl 16) or id)
    }

    /**
     * A SafeParcel header whose size follows in its own int, written as a placeholder; returns
     * the position after it, where the object's bytes start.
     */
    @JvmStatic
    fun beginObjectHeader(parcel: Parcel, id: Int): Int {
        // All high 16 bits set says the size follows in the next int.
        parcel.writeInt(-0x10000 or id)
        parcel.writeInt(0)
        // The caller hands this position back to finishObjectHeader.
        return parcel.dataPosition()
    }

    /** Writes the bytes written since pos into the placeholder before it. */
    @JvmStatic
    fun finishObjectHeader(parcel: Parcel, pos: Int) {
        val end = parcel.dataPosition()
        // pos minus 4 is the placeholder int written by beginObjectHeader.
        parcel.setDataPosition(pos - 4)
        parcel.writeInt(end - pos)
        // Back to the end, so later writes follow the object.
        parcel.setDataPosition(end)
    }
}
