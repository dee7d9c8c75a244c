/*
 * Adapts a Kotlin lambda to ResultCallback by forwarding each accepted value to it.
 */
package p.haeg.adnetwork

class Function1Consumer(val function: (Any?) -> Unit) : ResultCallback<Any?> {
    override fun accept(data: Any?) {
        function.invoke(data)
    }
}
