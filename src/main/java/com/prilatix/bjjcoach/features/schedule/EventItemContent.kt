/*
 * Draws one list item by index: takes the event at that position in items and shows it as an
 * EventRow whose click reports that event's id.
 */
package com.prilatix.bjjcoach.features.schedule

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.prilatix.bjjcoach.data.model.PlannerEvent

// Item content for the events list: one EventRow per event.
internal class EventItemContent(
    private val items: List<PlannerEvent>,
    private val onEventClick: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items; an out-of-range index throws.
        val event = items[index]
        // The click handler is remembered per callback and event, so recompositions reuse the same
        // instance until either one changes.
        EventRow(
            event = event,
            onClick = remember(onEventClick, event) { EventRowClick(onEventClick, event) },
        )
    }
}
