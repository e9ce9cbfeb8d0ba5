/*
 * A typed key by which a context element is looked up.
 */
package coroutinecontext

interface ContextKey<E : ContextElement>
