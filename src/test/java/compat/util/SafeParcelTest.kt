/*
 * Writes the fields of Sample one at a time with CompatStatement.writeFieldToParcel and reads them
 * back with the library's SafeParcelReader, so every header and body must match that reader's
 * format. The shared parcel is recycled after each test. The fields cover plain values, lists,
 * arrays, bundles, legacy annotations and nulls, plus the cases the writer rejects.
 */
package compat.util

import android.os.Bundle
import android.os.Parcel
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.microg.safeparcel.AutoSafeParcelable
import org.microg.safeparcel.SafeParcelReader
import org.robolectric.RobolectricTestRunner
import parcel.LegacyParcelField
import parcel.ParcelField

/** SafeParcel fields, read back with the real library, and nullable bundles. */
@RunWith(RobolectricTestRunner::class)
class SafeParcelTest {
    /**
     * Each field exercises one writer case. plain has no annotation, unknownElements names an
     * element class that does not exist, and small is a short, which the writer refuses.
     */
    class Sample : AutoSafeParcelable() {
        @ParcelField(1) @JvmField var number = 7

        @ParcelField(2) @JvmField var text: String? = "hello"

        @ParcelField(3) @JvmField var names: List<String>? = listOf("a", "b")

        @ParcelField(value = 4, useDirectList = true) @JvmField var numbers: List<Int>? = listOf(3, 5)

        @ParcelField(5) @JvmField var array: IntArray? = intArrayOf(1, 2, 3)

        @ParcelField(6) @JvmField var extras: Bundle? = Bundle().apply { putString("k", "v") }

        @LegacyParcelField(7) @JvmField var legacy = 9L

        @ParcelField(value = 8, mayNull = true) @JvmField var nullable: String? = null

        @ParcelField(9) @JvmField var absent: String? = null

        @JvmField var plain = 0

        @LegacyParcelField(value = 10, subType = "no.such.Element") @JvmField var unknownElements: List<String>? = null

        @ParcelField(11) @JvmField var small: Short = 1

        @ParcelField(12) @JvmField var flag: Byte = 4
    }

    /**
     * JUnit makes a new instance for each test, so every test gets its own parcel, which recycle
     * frees afterwards.
     */
    private val parcel = Parcel.obtain()

    @After
    fun recycle() {
        parcel.recycle()
    }

    private fun write(sample: Sample, name: String) {
        CompatStatement.writeFieldToParcel(sample, parcel, Sample::class.java.getField(name), 0)
    }

    /** Reads the next field's header and checks its id. */
    private fun header(id: Int): Int {
        val header = SafeParcelReader.readHeader(parcel)
        assertEquals(id, SafeParcelReader.getFieldId(header))
        return header
    }

    @Test
    fun fieldsReadBackWithSafeParcelReader() {
        val sample = Sample()
        // plain, unknownElements and small are left out because they throw; fieldErrors covers
        // them.
        for (name in listOf("number", "text", "names", "numbers", "array", "extras", "legacy", "nullable", "absent", "flag")) {
            write(sample, name)
        }
        parcel.setDataPosition(0)
        // Reads go in write order, and each first checks the header's id; id 8 comes back as a
        // written null because it is marked mayNull.
        assertEquals(7, SafeParcelReader.readInt(parcel, header(1)))
        assertEquals("hello", SafeParcelReader.readString(parcel, header(2)))
        assertEquals(listOf("a", "b"), SafeParcelReader.readStringList(parcel, header(3)))
        assertEquals(listOf(3, 5), SafeParcelReader.readIntegerList(parcel, header(4)))
        assertArrayEquals(intArrayOf(1, 2, 3), SafeParcelReader.readIntArray(parcel, header(5)))
        assertEquals("v", SafeParcelReader.readBundle(parcel, header(6), javaClass.classLoader)!!.getString("k"))
        assertEquals(9L, SafeParcelReader.readLong(parcel, header(7)))
        assertNull(SafeParcelReader.readString(parcel, header(8)))
        assertEquals(4.toByte(), SafeParcelReader.readByte(parcel, header(12)))
        // The null field not marked mayNull wrote nothing.
        assertEquals(0, parcel.dataAvail())
    }

    @Test
    fun fieldErrors() {
        val sample = Sample()
        // Each rejected field throws before anything is written, so the parcel stays empty. A
        // missing annotation is an illegal state, an unknown subType is an illegal argument, and a
        // short is an unsupported type.
        assertThrows(IllegalStateException::class.java) { write(sample, "plain") }
        assertThrows(IllegalArgumentException::class.java) { write(sample, "unknownElements") }
        val unsupported = assertThrows(RuntimeException::class.java) { write(sample, "small") }
        assertEquals("Type is not yet usable with SafeParcelUtil: short", unsupported.message)
        assertEquals(0, parcel.dataSize())
    }

    @Test
    fun nullableBundles() {
        // A present bundle and a null one are written back to back, and readParcelable gives the
        // bundle, then null, from the same stream.
        CompatStatement.writeBundleNullable(parcel, Bundle().apply { putInt("count", 3) })
        CompatStatement.writeBundleNullable(parcel, null)
        parcel.setDataPosition(0)
        assertEquals(3, (CompatStatement.readParcelable(parcel, Bundle.CREATOR) as Bundle).getInt("count"))
        assertNull(CompatStatement.readParcelable(parcel, Bundle.CREATOR))
    }
}
