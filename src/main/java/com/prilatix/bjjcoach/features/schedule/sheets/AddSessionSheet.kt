/*
 * Shows a bottom-sheet form for creating a session, or for editing one when an id is given.
 * AddSessionSheet gets a SessionFormViewModel for that id and collects its form, submit and load
 * state. It then shows a spinner, an error, or the form body, depending on load state.
 * SessionFormBody binds each input to a view-model update method and loads members and groups into
 * local state for its pickers. It also keeps UI-only flags that open inline selector cards and the
 * date and time dialogs. Save is enabled only when the form is valid, loading has finished and no
 * submit is running, and a successful submit closes the sheet.
 */
package com.prilatix.bjjcoach.features.schedule.sheets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.prilatix.bjjcoach.data.model.Member
import com.prilatix.bjjcoach.data.model.displayLabel
import com.prilatix.bjjcoach.designsystem.components.AppIcons
import com.prilatix.bjjcoach.designsystem.components.CapsuleDropdownRow
import com.prilatix.bjjcoach.designsystem.components.CapsuleInputField
import com.prilatix.bjjcoach.designsystem.components.CapsuleLocationRow
import com.prilatix.bjjcoach.designsystem.components.DateTimeRow
import com.prilatix.bjjcoach.designsystem.components.DurationPillRow
import com.prilatix.bjjcoach.designsystem.components.GreenAccentBar
import com.prilatix.bjjcoach.designsystem.components.MemberPill
import com.prilatix.bjjcoach.designsystem.components.PlainCapsuleInput
import com.prilatix.bjjcoach.designsystem.components.SelectorCard
import com.prilatix.bjjcoach.designsystem.components.SelectorOptionRow
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.features.members.MembersRepository
import com.prilatix.bjjcoach.features.schedule.SessionFormState
import com.prilatix.bjjcoach.features.schedule.SessionFormViewModel
import com.prilatix.bjjcoach.shared.SubmitState
import com.prilatix.bjjcoach.shared.components.AppModalBottomSheet
import com.prilatix.bjjcoach.shared.components.ErrorView
import com.prilatix.bjjcoach.shared.components.FlowLayout
import com.prilatix.bjjcoach.shared.components.FormSheetLayout
import com.prilatix.bjjcoach.shared.components.LoadingView
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneOffset
import kotlinx.coroutines.launch

@Composable
fun AddSessionSheet(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    editingId: String? = null
) {
    // The key includes editingId, so each target gets its own view model within the owner: editing
    // id "abc" uses "session-form-abc", and a new session uses "session-form-new". The factory
    // passes the same editingId into the constructor.
    val viewModel = viewModel<SessionFormViewModel>(
        key = "session-form-${editingId ?: "new"}",
        factory = viewModelFactory {
            initializer { SessionFormViewModel(editingId) }
        }
    )
    val formState by viewModel.formState.collectAsStateWithLifecycle()
    val submitState by viewModel.submitState.collectAsStateWithLifecycle()
    val loadState by viewModel.loadState.collectAsStateWithLifecycle()

    // This effect restarts on every submitState change. On Success the view model is told the
    // success was handled before the sheet is dismissed through onDismiss.
    LaunchedEffect(submitState) {
        if (submitState is SubmitState.Success) {
            viewModel.consumeSuccess()
            onDismiss()
        }
    }

    val isSubmitting = submitState is SubmitState.Submitting
    val ready = loadState is SessionFormViewModel.LoadState.Ready
    // Any one failing condition disables Save. For example, a valid form whose load state is still
    // Loading gives canSave false. While Submitting, the button is both disabled and labelled
    // "Saving…".
    val canSave = formState.isValid && !isSubmitting && ready

    AppModalBottomSheet(
        onDismiss = onDismiss,
        modifier = modifier,
    ) {
        FormSheetLayout(
            title = if (editingId == null) "New session" else "Edit session",
            onCancel = onDismiss,
            onSave = SubmitSessionAction(viewModel),
            saveLabel = if (isSubmitting) "Saving…" else "Save",
            saveEnabled = canSave,
        ) {
            // Binding loadState to load lets the Error branch read its message through a smart
            // cast.
            when (val load = loadState) {
                SessionFormViewModel.LoadState.Loading -> {
                    Box(Modifier.fillMaxWidth().padding(AppSpacing.large)) {
                        LoadingView()
                    }
                }

                is SessionFormViewModel.LoadState.Error -> {
                    // The action on this error view closes the sheet rather than reloading,
                    // because onRetry is wired to onDismiss under the label "Close".
                    ErrorView(
                        title = "Couldn't load session",
                        message = load.message,
                        actionLabel = "Close",
                        onRetry = onDismiss,
                    )
                }

                SessionFormViewModel.LoadState.Ready -> {
                    SessionFormBody(
                        state = formState,
                        submitState = submitState,
                        viewModel = viewModel,
                    )
                }
            }
        }
    }
}

/**
 * Renders the editable fields, and every change goes straight to the view model, so state is the
 * only source of field values. The show* flags and the loaded member and group lists are local and
 * start over each time this enters composition.
 */
@Composable
private fun SessionFormBody(
    state: SessionFormState,
    submitState: SubmitState<*>,
    viewModel: SessionFormViewModel
) {
    // The two lists are held as MutableState objects, not delegates, so that loadSessionFormData
    // can write into them. The member and group getters below read them by delegation. Both start
    // empty, so the group and member selectors list nothing until loading fills them.
    val repository = remember { MembersRepository() }
    val membersState = remember { mutableStateOf<List<Member>>(emptyList()) }
    val groupsState = remember { mutableStateOf<List<String>>(emptyList()) }
    val members by membersState
    val groups by groupsState
    val scope = rememberCoroutineScope()
    // Keyed on Unit, so this runs once per entry into composition. Groups are requested only after
    // the members load returns.
    LaunchedEffect(Unit) {
        scope.launch {
            loadSessionFormData(repository, membersState, groupsState)
        }
    }

    // The date and time flags open dialogs rendered after the Column. The other three flags toggle
    // inline SelectorCards under their dropdown rows.
    var showDatePicker by remember { mutableStateOf(false) }
    var showTimePicker by remember { mutableStateOf(false) }
    var showGroupMenu by remember { mutableStateOf(false) }
    var showTypeMenu by remember { mutableStateOf(false) }
    var showMemberMenu by remember { mutableStateOf(false) }

    Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.medium)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            GreenAccentBar()
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(AppSpacing.small)
            ) {
                PlainCapsuleInput(
                    value = state.title,
                    onValueChange = viewModel::updateTitle,
                    placeholder = "Session title"
                )
                CapsuleLocationRow(
                    value = state.gym,
                    onValueChange = viewModel::updateGym,
                    placeholder = "Gym"
                )
            }
        }

        DateTimeRow(
            date = state.date,
            time = state.time,
            onDateClick = { showDatePicker = true },
            onTimeClick = { showTimePicker = true }
        )

        // The highlighted pill comes from parsing durationText. Blank or non-numeric text falls
        // back to 75. Text "60" highlights 60, and text "50" parses to 50, which matches no
        // option, so no pill is highlighted. Picking a pill writes its number back as a string,
        // for example 90 becomes "90".
        DurationPillRow(
            selectedMinutes = state.durationText.toIntOrNull() ?: 75,
            onSelect = { viewModel.updateDuration(it.toString()) },
            options = listOf(45, 60, 75, 90)
        )

        // A blank group name shows the placeholder "Select group". Each click flips the menu open
        // or closed.
        CapsuleDropdownRow(
            text = state.groupName.ifBlank { "Select group" },
            leadingIcon = AppIcons.group,
            onClick = { showGroupMenu = !showGroupMenu }
        )
        if (showGroupMenu) {
            SelectorCard {
                Text("Group", color = AppColors.textSecondary, style = AppTypography.caption)
                // Picking a group updates the view model and closes the card in the same click.
                groups.forEach { group ->
                    SelectorOptionRow(
                        text = group,
                        selected = group == state.groupName,
                        onClick = { viewModel.updateGroupName(group); showGroupMenu = false }
                    )
                }
            }
        }

        // The row shows the current type's display label, and the menu below offers only
        // SessionFormState.selectableTypes. Picking one closes the menu.
        CapsuleDropdownRow(
            text = state.trainingType.displayLabel(),
            leadingIcon = AppIcons.fitness,
            onClick = { showTypeMenu = !showTypeMenu }
        )
        if (showTypeMenu) {
            SelectorCard {
                Text("Training type", color = AppColors.textSecondary, style = AppTypography.caption)
                SessionFormState.selectableTypes.forEach { type ->
                    SelectorOptionRow(
                        text = type.displayLabel(),
                        selected = type == state.trainingType,
                        onClick = { viewModel.updateTrainingType(type); showTypeMenu = false }
                    )
                }
            }
        }

        // The label reflects only the count, so three selected ids read "3 members selected".
        CapsuleDropdownRow(
            text = if (state.attendeeIds.isEmpty()) "Select members" else "${state.attendeeIds.size} members selected",
            leadingIcon = AppIcons.person,
            onClick = { showMemberMenu = !showMemberMenu }
        )
        // A pill is drawn for each selected id even if that member is missing from the loaded
        // list. Removing a pill toggles that id off.
        if (state.attendeeIds.isNotEmpty()) {
            FlowLayout {
                state.attendeeIds.forEach { id ->
                    val name = members.find { it.id == id }?.name?.substringBefore(" ") ?: id.take(6)
                    MemberPill(name = name, onRemove = { viewModel.toggleAttendee(id) })
                }
            }
        }
        // Unlike the group and type menus, choosing here does not close the card, so several
        // attendees can be toggled in one pass. A second tap on a selected member removes it.
        if (showMemberMenu) {
            SelectorCard {
                Text("Members", color = AppColors.textSecondary, style = AppTypography.caption)
                members.forEach { member ->
                    SelectorOptionRow(
                        text = member.name,
                        selected = state.attendeeIds.contains(member.id),
                        onClick = { viewModel.toggleAttendee(member.id) }
                    )
                }
            }
        }

        CapsuleInputField(
            value = state.warmup,
            onValueChange = viewModel::updateWarmup,
            label = "Warmup routine",
            multiline = true
        )
        CapsuleInputField(
            value = state.sparring,
            onValueChange = viewModel::updateSparring,
            label = "Sparring plan",
            multiline = true
        )
        CapsuleInputField(
            value = state.cooldown,
            onValueChange = viewModel::updateCooldown,
            label = "Cooldown exercises",
            multiline = true
        )
        CapsuleInputField(
            value = state.notes,
            onValueChange = viewModel::updateNotes,
            label = "Notes (optional)",
            multiline = true
        )

        (submitState as? SubmitState.Error)?.let { error ->
            Text(
                text = error.message,
                modifier = Modifier.fillMaxWidth(),
                color = AppColors.errorRed,
                style = AppTypography.footnote
            )
        }
    }

    // Each dialog closes itself on both confirm and dismiss. Only confirm writes the chosen value
    // to the view model.
    if (showDatePicker) {
        SessionDatePickerDialog(
            initial = state.date,
            onDismiss = { showDatePicker = false },
            onConfirm = { viewModel.updateDate(it); showDatePicker = false }
        )
    }
    if (showTimePicker) {
        SessionTimePickerDialog(
            initial = state.time,
            onDismiss = { showTimePicker = false },
            onConfirm = { viewModel.updateTime(it); showTimePicker = false }
        )
    }
}

/**
 * Converts between LocalDate and the epoch milliseconds used by the Material date picker, using
 * UTC in both directions. That way a date read back is the same calendar date that was put in,
 * whatever the device's time zone. If the picker has no selection when OK is pressed, the initial
 * date is confirmed unchanged.
 */
@Composable
fun SessionDatePickerDialog(
    initial: LocalDate,
    onDismiss: () -> Unit,
    onConfirm: (LocalDate) -> Unit
) {
    // Midnight UTC of the given date, which is the value the picker treats as that day.
    val initialMillis = initial.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
    val pickerState = rememberDatePickerState(initialSelectedDateMillis = initialMillis)
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                val millis = pickerState.selectedDateMillis ?: initialMillis
                onConfirm(Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate())
            }) { Text("OK") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }
    ) { DatePicker(state = pickerState) }
}

@Composable
fun SessionTimePickerDialog(
    initial: LocalTime,
    onDismiss: () -> Unit,
    onConfirm: (LocalTime) -> Unit
) {
    // The picker is fixed to 24-hour mode and keeps only hour and minute. An initial time of
    // 18:30:15 shows as 18:30, and OK returns 18:30 with seconds dropped.
    val pickerState = rememberTimePickerState(
        initialHour = initial.hour,
        initialMinute = initial.minute,
        is24Hour = true
    )
    // A general Dialog hosts the picker, with its own background, title and buttons. A tap outside
    // or Cancel calls onDismiss without changing the time.
    Dialog(onDismissRequest = onDismiss) {
        Box(
            modifier = Modifier
                .background(AppColors.background, RoundedCornerShape(AppSpacing.cornerRadiusLarge))
                .padding(AppSpacing.large)
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(AppSpacing.medium)
            ) {
                Text("Select time", color = AppColors.textPrimary, style = AppTypography.bodyLargeBold)
                TimePicker(state = pickerState)
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    TextButton(onClick = onDismiss) { Text("Cancel") }
                    // The value is read from the picker state at the moment of the click, so the
                    // last hour and minute shown are what is confirmed.
                    TextButton(onClick = {
                        onConfirm(LocalTime.of(pickerState.hour, pickerState.minute))
                    }) { Text("OK") }
                }
            }
        }
    }
}
