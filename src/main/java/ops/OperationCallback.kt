/*
 * Receives the values bound to an operation: single serializable values or keyed maps.
 */
package ops

import java.io.Serializable

interface OperationCallback {
    fun bindValue(value: Serializable)

    fun bindMap(
        key: String,
        map: HashMap<*, *>,
    )
}
