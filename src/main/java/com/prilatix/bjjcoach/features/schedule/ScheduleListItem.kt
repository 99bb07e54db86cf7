/*
 * Renders the session at a given index as a list row whose click handler passes that session's id.
 */
package com.prilatix.bjjcoach.features.schedule

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.prilatix.bjjcoach.data.model.TrainingSession

@Composable
fun LazyItemScope.ScheduleListItem(
    items: List<TrainingSession>,
    index: Int,
    onSessionClick: (String) -> Unit,
) {
    val session = items[index]
    // Keyed on both callback and session, so the handler is rebuilt only when either changes.
    val onClick = remember(onSessionClick, session) { SessionRowClick(onSessionClick, session) }
    SessionListRow(session, onClick)
}
