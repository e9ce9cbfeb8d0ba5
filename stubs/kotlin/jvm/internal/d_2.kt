// Stand-in for the Kotlin runtime's holder of a Java class.
package kotlin.jvm.internal

class d_2(private val jClass: Class<*>) {
    fun a(): Class<*> = jClass
}
