/*
 * A one-argument function object that ignores its input and returns null.
 */
package com.prilatix.bjjcoach.features.members

private object AlwaysNull : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = null
}
