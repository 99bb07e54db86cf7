/*
 * Turns a list index into the key computed for the member at that index.
 */
package com.prilatix.bjjcoach.features.members

import com.prilatix.bjjcoach.data.model.Member

internal class ItemKey(private val key: (Member) -> Any, private val items: List<Member>) {
    operator fun invoke(index: Int): Any = key(items[index])
}
