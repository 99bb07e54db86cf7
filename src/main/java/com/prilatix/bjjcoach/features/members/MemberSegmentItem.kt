/*
 * Renders the segment at a given index of a lazy list as a clickable tag. Tapping it writes that
 * segment into the shared state. The tag shows as selected while that state equals the segment.
 */
package com.prilatix.bjjcoach.features.members

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.prilatix.bjjcoach.designsystem.components.TagView
import com.prilatix.bjjcoach.designsystem.theme.AppColors

// One selectable segment tag in the member detail segment row.
@Composable
internal fun LazyItemScope.MemberSegmentItem(
    index: Int,
    items: List<MemberSegment>,
    selectedSegmentState: MutableState<MemberSegment>
) {
    val segment = items[index]
    Box(
        modifier = Modifier.clickable { selectedSegmentState.value = segment },
        contentAlignment = Alignment.TopStart
    ) {
        // Selection is compared with ==, so equal segments in the list all show as selected
        // together.
        TagView(
            text = segment.label,
            color = AppColors.primaryBlue,
            selected = segment == selectedSegmentState.value
        )
    }
}
