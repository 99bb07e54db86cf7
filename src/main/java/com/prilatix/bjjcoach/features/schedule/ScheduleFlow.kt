/*
 * Runs the schedule area as a small state machine in which a remembered destination chooses
 * between the sub-tab root and a session or event detail. The root shows the Week, List or Events
 * screen named by the shared sub-tab state. Their selection callbacks switch the destination to a
 * detail that carries the chosen id. Each detail's back control, the system back key and the
 * navigateBack hook published to the shared state all reset the destination to Root.
 */
package com.prilatix.bjjcoach.features.schedule

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.prilatix.bjjcoach.navigation.NavigationContext
import com.prilatix.bjjcoach.navigation.ScheduleSubTab
import com.prilatix.bjjcoach.navigation.LocalCoachSubTabState

@Composable
fun ScheduleFlow() {
    val subTabState = LocalCoachSubTabState.current
    // Keyed on the sub-tab, so a Week/List/Planner chip tapped on a detail shows that tab.
    var destination by remember(subTabState.schedule) { mutableStateOf<ScheduleDestination>(ScheduleDestination.Root) }
    
    // ViewModels shared by the Week, List and Events sub-tabs
    val scheduleModel: ScheduleViewModel = viewModel(factory = viewModelFactory { initializer { ScheduleViewModel() } })
    // Both models come from viewModel, so the enclosing ViewModelStoreOwner keeps them across
    // recomposition and sub-tab switches.
    val eventsModel: EventsViewModel = viewModel(factory = viewModelFactory { initializer { EventsViewModel() } })

    // Sync navigation context
    DisposableEffect(destination) {
        // This reruns on every destination change: at Root the back hook does nothing, and on a
        // detail it returns to Root. Only the Root branch writes navigationContext.
        if (destination == ScheduleDestination.Root) {
            subTabState.navigationContext = NavigationContext.Root
            subTabState.navigateBack = {}
        } else {
            subTabState.navigateBack = { destination = ScheduleDestination.Root }
        }
        // There is nothing to undo here, because the next run overwrites the hooks.
        onDispose { }
    }
    // System back on a detail goes back to the sub-tab, as the detail's own back control does.
    BackHandler(enabled = destination != ScheduleDestination.Root) { destination = ScheduleDestination.Root }

    // Binding destination to a val lets the detail branches smart-cast it and read their ids.
    when (val current = destination) {
        ScheduleDestination.Root -> ScheduleRoot(
            tab = subTabState.schedule,
            scheduleModel = scheduleModel,
            eventsModel = eventsModel,
            onSessionSelected = { destination = ScheduleDestination.SessionDetail(it) },
            onEventSelected = { destination = ScheduleDestination.EventDetail(it) }
        )
        is ScheduleDestination.SessionDetail -> SessionDetailScreen(
            sessionId = current.sessionId,
            onBack = { destination = ScheduleDestination.Root }
        )
        is ScheduleDestination.EventDetail -> EventDetailScreen(
            eventId = current.eventId,
            onBack = { destination = ScheduleDestination.Root }
        )
    }
}

/**
 * Week and List receive the same ScheduleViewModel instance, while Events uses its own model.
 */
@Composable
private fun ScheduleRoot(
    tab: ScheduleSubTab,
    scheduleModel: ScheduleViewModel,
    eventsModel: EventsViewModel,
    onSessionSelected: (String) -> Unit,
    onEventSelected: (String) -> Unit
) {
    when (tab) {
        ScheduleSubTab.Week -> ScheduleScreen(
            viewModel = scheduleModel,
            onSelect = onSessionSelected
        )
        ScheduleSubTab.List -> ScheduleListScreen(
            viewModel = scheduleModel,
            onSessionClick = onSessionSelected
        )
        ScheduleSubTab.Events -> ScheduleEventsScreen(
            viewModel = eventsModel,
            onEventClick = onEventSelected
        )
    }
}
