/*
 * Adapts a per-item content-type function to index-based lookup by applying it to the item at that
 * position.
 */
package com.prilatix.bjjcoach.features.members

private class IndexedItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
