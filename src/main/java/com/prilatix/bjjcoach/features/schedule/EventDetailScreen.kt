/*
 * Shows one planner event, loaded by an EventDetailViewModel keyed on the event id, inside the
 * ScheduleDetailLayout it shares with the session detail screen. Edit opens either the competition
 * sheet or the event sheet, chosen by isCompetition. Delete first raises a confirm dialog, and
 * confirming it calls viewModel.delete(). A LaunchedEffect watches both the delete state and the
 * load state and goes back once the event is deleted or can no longer be found. EventDetailContent
 * turns the event's fields into DetailRows, and a row with no value is skipped.
 */
package com.prilatix.bjjcoach.features.schedule

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.prilatix.bjjcoach.core.AppError
import com.prilatix.bjjcoach.core.userMessage
import com.prilatix.bjjcoach.data.model.PlannerEvent
import com.prilatix.bjjcoach.data.model.formatScheduleDateLabel
import com.prilatix.bjjcoach.data.model.formatScheduleTimeLabel
import com.prilatix.bjjcoach.features.shell.LocalSheetController
import com.prilatix.bjjcoach.managers.CurrencyManager
import com.prilatix.bjjcoach.shared.UiState
import com.prilatix.bjjcoach.shared.SubmitState
import com.prilatix.bjjcoach.shared.components.ErrorView
import com.prilatix.bjjcoach.shared.components.LoadingView
import java.time.LocalDateTime

@Composable
fun EventDetailScreen(
    eventId: String,
    onBack: () -> Unit,
) {
    // Keyed per id, like the session detail, so each event gets its own model.
    val viewModel: EventDetailViewModel = viewModel(
        key = "event-detail-$eventId",
        factory = viewModelFactory { initializer { EventDetailViewModel(eventId) } },
    )
    val state by viewModel.event.collectAsStateWithLifecycle()
    val deleteState by viewModel.deleteState.collectAsStateWithLifecycle()
    val sheetController = LocalSheetController.current
    // A plain remember is used, so an open confirm dialog is not restored after a configuration
    // change.
    var showDeleteConfirm by remember { mutableStateOf(false) }
    // event is null until the load succeeds. The title, the Edit routing and the dialog text all
    // fall back when it is null.
    val event = (state as? UiState.Success)?.data

    // The edit sheet's Delete removes the event under this screen too; its reload then gets 404.
    LaunchedEffect(deleteState, state) {
        // Only a Validation error with status 404 counts as gone. Any other load error stays on
        // screen with a retry.
        val gone = ((state as? UiState.Error)?.error as? AppError.Validation)?.status == 404
        // The effect is keyed on both states, so it checks again whenever either one changes.
        if (deleteState is SubmitState.Success || gone) onBack()
    }

    // showActions stays false until the event has loaded, so Edit and Delete cannot act before
    // there is an event.
    ScheduleDetailLayout(
        title = event?.name ?: "Event",
        onBack = onBack,
        showActions = event != null,
        onEdit = {
            // A competition opens the sheet as a competition, any other event as an event.
            if (event?.isCompetition == true) sheetController.openEditCompetition(eventId)
            else sheetController.openEditEvent(eventId)
        },
        onDelete = { showDeleteConfirm = true },
        deleteState = deleteState,
        onDismissDeleteError = viewModel::clearDeleteError,
    ) {
        when (val s = state) {
            // Empty shows the loading view, the same as Loading.
            UiState.Loading, UiState.Empty -> LoadingView()
            is UiState.Error -> ErrorView(
                title = "Couldn't load event",
                message = s.error.userMessage(),
                onRetry = viewModel::retry,
            )
            is UiState.Success -> EventDetailContent(s.data)
        }
    }

    // The dialog sits outside the layout and shows the event's name once it has loaded.
    if (showDeleteConfirm) {
        // Confirm closes the dialog before starting the delete, so it cannot be confirmed twice.
        DeleteConfirmDialog(
            title = if (event?.isCompetition == true) "Delete competition" else "Delete event",
            text = "Are you sure you want to delete ${event?.name ?: "this event"}? This cannot be undone.",
            onConfirm = {
                showDeleteConfirm = false
                viewModel.delete()
            },
            onDismiss = { showDeleteConfirm = false },
        )
    }
}

@Composable
private fun EventDetailContent(event: PlannerEvent) {
    val context = LocalContext.current
    // The CurrencyManager is fetched again only when the context changes, not on every
    // recomposition.
    val currency = remember(context) { CurrencyManager.get(context) }
    // Times read as "18:00 – 19:30"; an event without an end time shows the start only.
    val start = event.startTime?.let { LocalDateTime.of(event.date, it) }.formatScheduleTimeLabel()
    // end is null when there is no endTime, and listOfNotNull then drops it, so only the start is
    // shown.
    val end = event.endTime?.let { LocalDateTime.of(event.date, it).formatScheduleTimeLabel() }
    DetailRow("Date", event.dateTime.formatScheduleDateLabel())
    // allDay overrides any times. A start of 18:00 with no end reads "18:00".
    DetailRow("Time", if (event.allDay) "All day" else listOfNotNull(start, end).joinToString(" – "))
    DetailRow("Location", event.location)
    DetailRow("Location link", event.locationUrl)
    DetailRow("Type", event.eventType.displayLabel)
    DetailRow("Status", event.status.displayLabel)
    // A null cost leaves the value null, so the row is hidden.
    DetailRow("Cost", event.cost?.let(currency::formatAmount))
    DetailRow("Notes", event.notes)
    DetailRow("Description", event.description)
    // takeIf turns zero members into null, which hides the row. Three members read "3".
    DetailRow("Members", event.memberIds.size.takeIf { it > 0 }?.toString())
    // The deadline date is turned into a LocalDateTime at the start of the day so it fits the same
    // date-label formatter.
    DetailRow("Registration deadline", event.registrationDeadline?.atStartOfDay().formatScheduleDateLabel(""))
    DetailRow("Max participants", event.maxParticipants?.toString())
    DetailRow("External link", event.externalUrl)
}
