package base

/**
 * Exposes Unit as a field that Java callers can read.
 */
object UnitValue {
    /** The one "no value" result. */
    @JvmField
    val INSTANCE: Unit = Unit
}
