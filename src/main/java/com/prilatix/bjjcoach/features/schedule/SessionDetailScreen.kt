/*
 * Shows one training session and also holds the layout pieces that both schedule detail screens
 * share. SessionDetailScreen gets an id-keyed SessionDetailViewModel and collects its session and
 * delete states. It passes them into ScheduleDetailLayout, which draws the navigation bar with
 * Edit and Delete, a delete-error banner and a scrolling body. Delete goes through
 * DeleteConfirmDialog before viewModel.delete() runs, and a LaunchedEffect goes back once the
 * delete succeeds. SessionDetailContent fills the body with DetailRows, and DetailRow draws
 * nothing for a null or blank value.
 */
package com.prilatix.bjjcoach.features.schedule

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import com.prilatix.bjjcoach.core.userMessage
import com.prilatix.bjjcoach.data.model.TrainingSession
import com.prilatix.bjjcoach.data.model.displayLabel
import com.prilatix.bjjcoach.data.model.formatMinutesLabel
import com.prilatix.bjjcoach.data.model.formatScheduleDateLabel
import com.prilatix.bjjcoach.data.model.formatScheduleTimeLabel
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.features.shell.LocalSheetController
import com.prilatix.bjjcoach.shared.SubmitState
import com.prilatix.bjjcoach.shared.UiState
import com.prilatix.bjjcoach.shared.components.DetailNavigationBar
import com.prilatix.bjjcoach.shared.components.ErrorView
import com.prilatix.bjjcoach.shared.components.LoadingView

@Composable
fun SessionDetailScreen(
    sessionId: String,
    onBack: () -> Unit,
) {
    // Keyed per id: with the default key a second session would reuse the first one's model.
    val viewModel: SessionDetailViewModel = viewModel(
        key = "session-detail-$sessionId",
        factory = viewModelFactory { initializer { SessionDetailViewModel(sessionId) } },
    )
    // state drives the body and the title, while deleteState drives the Delete button and the
    // error banner.
    val state by viewModel.session.collectAsStateWithLifecycle()
    val deleteState by viewModel.deleteState.collectAsStateWithLifecycle()
    val sheetController = LocalSheetController.current
    // A plain remember is used, so an open confirm dialog is not restored after a configuration
    // change.
    var showDeleteConfirm by remember { mutableStateOf(false) }
    // session is null until the load succeeds. The title and the dialog text fall back to generic
    // wording when it is null.
    val session = (state as? UiState.Success)?.data

    // Leave the screen once the server has confirmed the delete.
    LaunchedEffect(deleteState) {
        // This effect is keyed only on deleteState. Unlike the event screen, a failed reload does
        // not close the screen; it shows the error view instead.
        if (deleteState is SubmitState.Success) onBack()
    }

    // Edit always opens the session sheet with this id.
    ScheduleDetailLayout(
        title = session?.title ?: "Session",
        onBack = onBack,
        showActions = session != null,
        onEdit = { sheetController.openEditSession(sessionId) },
        onDelete = { showDeleteConfirm = true },
        deleteState = deleteState,
        onDismissDeleteError = viewModel::clearDeleteError,
    ) {
        when (val s = state) {
            // Empty shows the loading view, the same as Loading.
            UiState.Loading, UiState.Empty -> LoadingView()
            is UiState.Error -> ErrorView(
                title = "Couldn't load session",
                message = s.error.userMessage(),
                onRetry = viewModel::retry,
            )
            is UiState.Success -> SessionDetailContent(s.data)
        }
    }

    if (showDeleteConfirm) {
        // Confirm closes the dialog and then starts the delete. Cancel and dismiss only close it.
        DeleteConfirmDialog(
            title = "Delete session",
            text = "Are you sure you want to delete ${session?.title ?: "this session"}? This cannot be undone.",
            onConfirm = {
                showDeleteConfirm = false
                viewModel.delete()
            },
            onDismiss = { showDeleteConfirm = false },
        )
    }
}

@Composable
private fun SessionDetailContent(session: TrainingSession) {
    // Blank or empty fields are left out rather than shown as empty rows.
    DetailRow("Date", session.date.formatScheduleDateLabel())
    // Date and Time are both read from the same session.date value, each through its own
    // formatter.
    DetailRow("Time", session.date.formatScheduleTimeLabel())
    // The duration is passed straight to formatMinutesLabel, which builds the label.
    DetailRow("Duration", session.duration.formatMinutesLabel())
    DetailRow("Type", session.trainingType.displayLabel())
    DetailRow("Group", session.group)
    DetailRow("Gym", session.gym)
    // takeIf turns zero attendees into null, which hides the row. Five attendees read "5".
    DetailRow("Attendees", session.attendeeIds.size.takeIf { it > 0 }?.toString())
    DetailRow("Warmup routine", session.warmupRoutine)
    // An empty techniques list joins to an empty string, which DetailRow skips. ["Armbar",
    // "Triangle"] reads "Armbar, Triangle".
    DetailRow("Techniques", session.techniques.joinToString(", "))
    DetailRow("Sparring plan", session.sparringPlan)
    DetailRow("Cooldown exercises", session.cooldownExercises)
    DetailRow("Notes", session.notes)
}

/**
 * Navigation bar with Edit / Delete, the delete error banner, and a scrolling body; shared by the
 * session and event detail screens.
 */
@Composable
internal fun ScheduleDetailLayout(
    title: String,
    onBack: () -> Unit,
    showActions: Boolean,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    deleteState: SubmitState<Unit>,
    onDismissDeleteError: () -> Unit,
    content: @Composable () -> Unit,
) {
    // The outer column fills the screen. The navigation bar and the error banner stay fixed, and
    // only the inner column scrolls.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.background),
    ) {
        DetailNavigationBar(title = title, onBack = onBack) {
            // The actions are hidden until the caller reports loaded data, so Edit and Delete
            // never show on a loading or error screen.
            if (showActions) {
                TextButton(onClick = onEdit) {
                    Text("Edit", color = AppColors.successGreen)
                }
                // Disabled while the delete runs, so it cannot be sent twice.
                TextButton(onClick = onDelete, enabled = deleteState !is SubmitState.Submitting) {
                    Text("Delete", color = AppColors.errorRed)
                }
            }
        }

        (deleteState as? SubmitState.Error)?.let { error ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AppColors.errorRed.copy(alpha = 0.1f))
                    .padding(horizontal = AppSpacing.standard, vertical = AppSpacing.small),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) lets the message wrap across the spare width while Dismiss stays at
                // the right edge.
                Text(
                    error.message,
                    style = AppTypography.footnote,
                    color = AppColors.errorRed,
                    modifier = Modifier.weight(1f),
                )
                // Dismiss only calls onDismissDeleteError. The banner disappears once deleteState
                // is no longer an Error.
                Text(
                    "Dismiss",
                    style = AppTypography.footnote,
                    color = AppColors.errorRed,
                    modifier = Modifier
                        .clickable(onClick = onDismissDeleteError)
                        .padding(horizontal = AppSpacing.small),
                )
            }
        }

        // The content sits in a plain scrolling Column rather than a lazy list, so every row is
        // composed at once.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = AppSpacing.screenHorizontalPadding, vertical = AppSpacing.standard),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.medium),
        ) {
            content()
        }
    }
}

/** One labelled value; nothing is drawn for a null or blank value. */
@Composable
internal fun DetailRow(label: String, value: String?) {
    // isNullOrBlank also catches whitespace-only text, so a value of spaces draws no row at all,
    // not even its label.
    if (value.isNullOrBlank()) return
    Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall)) {
        Text(label, style = AppTypography.caption, color = AppColors.textSecondary)
        Text(value, style = AppTypography.bodyRegular, color = AppColors.textPrimary)
    }
}

@Composable
internal fun DeleteConfirmDialog(
    title: String,
    text: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Tapping outside the dialog or pressing back calls onDismiss, the same as Cancel. Neither
    // button closes the dialog by itself; the caller has to hide it in its callbacks.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) { Text("Delete", color = AppColors.errorRed) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        },
        title = { Text(title) },
        text = { Text(text) },
    )
}
