/*
 * Draws the lazy-list row at an index as a MemberRow whose tap passes that member's id to the
 * callback.
 */
package com.prilatix.bjjcoach.features.members

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.prilatix.bjjcoach.data.model.Member

internal class ItemContent(
    private val items: List<Member>,
    private val onMemberClick: (memberId: String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items.
        val member = items[index]
        MemberRow(
            member = member,
            onClick = { onMemberClick(member.id) }
        )
    }
}
