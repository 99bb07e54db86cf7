/*
 * Shows a bottom-sheet form for creating or editing a schedule event or competition, backed by an
 * EventFormViewModel kept per target. AddEventSheet gets the view model and collects its form,
 * submit, load and delete flows. It then shows a loading view, an error view or the form body,
 * depending on the load state. EventFormBody draws the fields and sends each edit to a view-model
 * update method; it also keeps local flags that open the date and time picker dialogs. Saving and
 * deleting run through the view model, and a success from either makes the sheet call onDismiss.
 */
package com.prilatix.bjjcoach.features.schedule.sheets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.prilatix.bjjcoach.designsystem.components.AppButton
import com.prilatix.bjjcoach.designsystem.components.AppButtonSize
import com.prilatix.bjjcoach.designsystem.components.AppButtonStyle
import com.prilatix.bjjcoach.designsystem.components.CapsuleInputField
import com.prilatix.bjjcoach.designsystem.components.CapsuleLocationRow
import com.prilatix.bjjcoach.designsystem.components.DateTimeRow
import com.prilatix.bjjcoach.designsystem.components.DurationPillRow
import com.prilatix.bjjcoach.designsystem.components.EventCompetitionToggle
import com.prilatix.bjjcoach.designsystem.components.GreenAccentBar
import com.prilatix.bjjcoach.designsystem.components.PlainCapsuleInput
import com.prilatix.bjjcoach.designsystem.components.SelectorCard
import com.prilatix.bjjcoach.designsystem.components.SelectorOptionRow
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.features.schedule.EventFormState
import com.prilatix.bjjcoach.features.schedule.EventFormViewModel
import com.prilatix.bjjcoach.shared.SubmitState
import com.prilatix.bjjcoach.shared.components.AppModalBottomSheet
import com.prilatix.bjjcoach.shared.components.ErrorView
import com.prilatix.bjjcoach.shared.components.FormSheetLayout
import com.prilatix.bjjcoach.shared.components.LoadingView

/**
 * The caller passes editingId to edit an existing item, or null to create one; isCompetition sets
 * the starting kind that is handed to the view model.
 */
@Composable
fun AddEventSheet(
    onDismiss: () -> Unit,
    isCompetition: Boolean,
    modifier: Modifier = Modifier,
    editingId: String? = null,
) {
    // The initializer runs only when the view-model store has nothing under the key built below,
    // so an existing instance with that key is reused as is.
    val factory = viewModelFactory {
        initializer {
            EventFormViewModel(
                editingId = editingId,
                initialCompetition = isCompetition,
            )
        }
    }
    // Each target gets its own instance. Editing id "abc" gives "event-form-abc", while a new
    // competition gives "event-form-new-true", so new events and new competitions never share form
    // state.
    val key = editingId ?: "new-$isCompetition"
    val viewModel: EventFormViewModel = viewModel(key = "event-form-$key", factory = factory)
    val form by viewModel.formState.collectAsStateWithLifecycle()
    val submit by viewModel.submitState.collectAsStateWithLifecycle()
    val loadState by viewModel.loadState.collectAsStateWithLifecycle()
    val delete by viewModel.deleteState.collectAsStateWithLifecycle()

    // Success is consumed before dismissing, so this reaction happens once per success.
    LaunchedEffect(submit) {
        if (submit is SubmitState.Success) {
            viewModel.consumeSuccess()
            onDismiss()
        }
    }
    // Delete success is not consumed here, unlike submit; this effect dismisses whenever delete
    // changes to a Success value.
    LaunchedEffect(delete) {
        if (delete is SubmitState.Success) onDismiss()
    }

    val isEditing = editingId != null
    // Save needs a valid form, no save in flight and finished loading. While editing with
    // LoadState still Loading, even a valid form cannot be saved, so stale defaults are never
    // submitted.
    val canSave = form.isValid &&
        submit !is SubmitState.Submitting &&
        loadState is EventFormViewModel.LoadState.Ready

    // The title reads form.isCompetition rather than the isCompetition parameter, so flipping the
    // toggle relabels the sheet. Editing is checked first, giving for example "Edit competition"
    // instead of "New competition".
    val title = when {
        isEditing && form.isCompetition -> "Edit competition"
        isEditing -> "Edit event"
        form.isCompetition -> "New competition"
        else -> "New event"
    }
    val confirmLabel = if (submit is SubmitState.Submitting) "Saving…" else "Save"

    AppModalBottomSheet(onDismiss = onDismiss, modifier = modifier) {
        FormSheetLayout(
            title = title,
            onCancel = onDismiss,
            saveLabel = confirmLabel,
            saveEnabled = canSave,
            onSave = viewModel::submit,
        ) {
            // Only Ready shows the form. In the Error case the action button passes onDismiss as
            // onRetry, so it closes the sheet rather than reloading.
            when (val s = loadState) {
                EventFormViewModel.LoadState.Loading -> Box(
                    modifier = Modifier.fillMaxWidth().padding(AppSpacing.large),
                    contentAlignment = Alignment.TopStart,
                ) { LoadingView() }
                is EventFormViewModel.LoadState.Error -> ErrorView(
                    title = "Couldn't load event",
                    message = s.message,
                    actionLabel = "Close",
                    onRetry = onDismiss,
                )
                EventFormViewModel.LoadState.Ready -> EventFormBody(
                    form = form,
                    submit = submit,
                    delete = delete,
                    viewModel = viewModel,
                    isEditing = isEditing,
                )
            }
        }
    }
}

/**
 * Gets snapshots already collected by AddEventSheet and sends every edit straight back through the
 * view model, so this function holds no form data of its own.
 */
@Composable
private fun EventFormBody(
    form: EventFormState,
    submit: SubmitState<*>,
    delete: SubmitState<*>,
    viewModel: EventFormViewModel,
    isEditing: Boolean,
) {
    // Picker visibility is local UI state, remembered across recompositions but not kept in the
    // view model. It resets if this body leaves composition, for example when loadState stops
    // being Ready.
    var showDatePicker by remember { mutableStateOf(false) }
    var showTimePicker by remember { mutableStateOf(false) }
    val isEventKind = !form.isCompetition

    Column(
        verticalArrangement = Arrangement.spacedBy(AppSpacing.medium),
        horizontalAlignment = Alignment.Start,
    ) {
        // The toggle goes through updateIsCompetition, so the change shows up as
        // form.isCompetition. That hides or shows the type selector and switches the name label.
        EventCompetitionToggle(
            isCompetition = form.isCompetition,
            onChange = viewModel::updateIsCompetition,
        )

        // Capsule cluster preceded by green accent.
        Row(
            horizontalArrangement = Arrangement.spacedBy(AppSpacing.small),
            verticalAlignment = Alignment.Top,
        ) {
            GreenAccentBar()
            Column(
                verticalArrangement = Arrangement.spacedBy(AppSpacing.small),
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.weight(1f),
            ) {
                CapsuleInputField(
                    value = form.title,
                    onValueChange = viewModel::updateTitle,
                    label = if (form.isCompetition) "Competition name" else "Event name",
                    isBold = true,
                )
                CapsuleLocationRow(
                    value = form.location,
                    onValueChange = viewModel::updateLocation,
                    placeholder = "Location",
                )
                DateTimeRow(
                    date = form.date,
                    time = form.startTime,
                    onDateClick = { showDatePicker = true },
                    onTimeClick = { showTimePicker = true },
                )
            }
        }

        // Kind selector (only for plain events).
        if (isEventKind) {
            SelectorCard {
                Text(
                    "Type",
                    color = AppColors.textPrimary,
                    style = AppTypography.bodyMedium,
                )
                // Options come from EventFormState.selectableKinds; a row is marked selected when
                // its kind equals form.eventKind.
                for (kind in EventFormState.selectableKinds) {
                    SelectorOptionRow(
                        text = kind.displayLabel,
                        selected = form.eventKind == kind,
                        onClick = { viewModel.updateKind(kind) },
                    )
                }
            }
        }

        // Duration selector.
        SelectorCard {
            Text(
                "Duration",
                color = AppColors.textPrimary,
                style = AppTypography.bodyMedium,
            )
            // The duration choices are fixed at 60, 90, 120 and 180 minutes. The highlighted pill
            // follows form.durationMinutes, and a tap reports the chosen minutes to
            // updateDuration.
            DurationPillRow(
                selectedMinutes = form.durationMinutes,
                onSelect = viewModel::updateDuration,
                options = listOf(60, 90, 120, 180),
            )
        }

        // Notes.
        PlainCapsuleInput(
            value = form.notes,
            onValueChange = viewModel::updateNotes,
            placeholder = "Notes",
        )

        // The submit error appears inline under the fields; the smart cast to Error makes message
        // readable.
        if (submit is SubmitState.Error) {
            Text(
                text = submit.message,
                color = AppColors.errorRed,
                style = AppTypography.footnote,
                modifier = Modifier.fillMaxWidth(),
            )
        }

        // Deleting is offered only for an existing item. The button is disabled while a delete is
        // Submitting, so repeated taps start no second request.
        if (isEditing) {
            if (delete is SubmitState.Error) {
                Text(
                    text = delete.message,
                    color = AppColors.errorRed,
                    style = AppTypography.footnote,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            AppButton(
                title = if (delete is SubmitState.Submitting) "Deleting…" else "Delete",
                onClick = viewModel::delete,
                style = AppButtonStyle.Destructive,
                size = AppButtonSize.Medium,
                enabled = delete !is SubmitState.Submitting,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }

    // The dialogs are drawn outside the Column. Confirming writes the picked date to the view
    // model before hiding the dialog; dismissing only hides it and leaves form.date unchanged.
    if (showDatePicker) {
        SessionDatePickerDialog(
            initial = form.date,
            onDismiss = { showDatePicker = false },
            onConfirm = {
                viewModel.updateDate(it)
                showDatePicker = false
            },
        )
    }
    // The time picker works the same way: it starts from form.startTime, and only onConfirm calls
    // updateStartTime before closing.
    if (showTimePicker) {
        SessionTimePickerDialog(
            initial = form.startTime,
            onDismiss = { showTimePicker = false },
            onConfirm = {
                viewModel.updateStartTime(it)
                showTimePicker = false
            },
        )
    }
}
