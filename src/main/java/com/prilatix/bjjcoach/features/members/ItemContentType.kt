/*
 * Maps a list index to the content type the given function assigns to the member there.
 */
package com.prilatix.bjjcoach.features.members

import com.prilatix.bjjcoach.data.model.Member

internal class ItemContentType(
    private val contentType: (Member) -> Any?,
    private val items: List<Member>,
) {
    operator fun invoke(index: Int): Any? = contentType(items[index])
}
