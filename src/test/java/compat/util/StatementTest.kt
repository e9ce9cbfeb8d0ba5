/*
 * Subclasses CompatStatement with a map of arguments and a recording delegate. It then checks how
 * the base reads the noResult, sql and arguments entries and how it forwards bindings.
 */
package compat.util

import ops.OperationCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.Serializable

/** The statement base, subclassed as an app does. */
class StatementTest {
    /**
     * Records each binding as a line of text in call order, so both the calls and their order can
     * be compared.
     */
    private class Recorder : OperationCallback {
        val calls = ArrayList<String>()

        override fun bindValue(value: Serializable) {
            calls += "value $value"
        }

        override fun bindMap(key: String, map: HashMap<*, *>) {
            calls += "map $key $map"
        }
    }

    /**
     * getArgument reads the map and gives null for missing keys; the remaining overrides return
     * fixed values.
     */
    private class Statement(
        kind: Int,
        private val arguments: Map<String, Any?>,
        override val delegate: OperationCallback = Recorder(),
    ) : CompatStatement(kind) {
        override fun getArgument(key: String): Any? = arguments[key]

        override val statementName = "query"

        override fun decodeBytes(bytes: ByteArray, offset: Int, length: Int) = String(bytes, offset, length)

        override fun encodeString(text: String, bytes: ByteArray, offset: Int, length: Int) = 0

        override fun setReadOnly(flag: Boolean) {}

        override fun isClosed() = false
    }

    @Test
    fun hasNoResultOnlyForTrue() {
        // Only a Boolean true counts, while false and a missing entry both give false.
        assertTrue(Statement(4, mapOf("noResult" to true)).hasNoResult())
        assertFalse(Statement(4, mapOf("noResult" to false)).hasNoResult())
        assertFalse(Statement(4, emptyMap()).hasNoResult())
    }

    @Test
    fun toStringOfKindFourPrintsNameSqlAndArguments() {
        val statement = Statement(4, mapOf("sql" to "SELECT ?", "arguments" to listOf(1, "a")))
        // Kind 4 prints the statement name, sql and arguments separated by spaces, with null for
        // any missing entry. Another kind falls back to the default class name and hash form.
        assertEquals("query SELECT ? [1, a]", statement.toString())
        assertEquals("query null null", Statement(4, emptyMap()).toString())
        assertTrue(Statement(3, mapOf("sql" to "SELECT 1")).toString().startsWith(Statement::class.java.name + "@"))
    }

    @Test
    fun bindingsReachTheDelegate() {
        val recorder = Recorder()
        val statement = Statement(4, emptyMap(), recorder)
        statement.bindValue(5)
        statement.bindMap("row", hashMapOf("id" to 1))
        assertEquals(listOf("value 5", "map row {id=1}"), recorder.calls)
    }
}
