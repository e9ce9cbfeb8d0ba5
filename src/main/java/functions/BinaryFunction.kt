package functions

/** A block handed to CompatStatement.startCoroutineSafely. */
interface BinaryFunction
