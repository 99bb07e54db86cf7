/*
 * Adapts a per-item key function to index lookup by applying it to items[index].
 */
package com.prilatix.bjjcoach.features.members

private class IndexedItemKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
