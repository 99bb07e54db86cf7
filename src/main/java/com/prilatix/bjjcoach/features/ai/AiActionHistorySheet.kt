/*
 * Shows a bottom sheet that lists AI actions from a view model and lets the user undo the ones
 * that allow it. Two flows are collected with lifecycle awareness: the list's UiState, which picks
 * a loading, empty, error or list view, and undoInFlight, which holds the ids of actions whose
 * undo is underway. Each row gets a pending flag from that id collection and calls viewModel.undo
 * on tap. While an id is pending, its button ignores clicks and reads "Undoing…", so repeated taps
 * can't send duplicate undo requests.
 */
package com.prilatix.bjjcoach.features.ai

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.prilatix.bjjcoach.data.model.ai.AiAction
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.shared.UiState
import com.prilatix.bjjcoach.shared.components.AppModalBottomSheet
import com.prilatix.bjjcoach.shared.components.FormSheetLayout

import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** "Action history" sheet: recent AI actions with undo. */
@Composable
fun AiActionHistorySheet(viewModel: AiActionHistoryViewModel, onDismiss: () -> Unit) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val undoInFlight by viewModel.undoInFlight.collectAsStateWithLifecycle()
    AppModalBottomSheet(onDismiss = onDismiss) {
        FormSheetLayout(
            title = "Action history",
            onCancel = onDismiss,
        ) {
            // Binding state to s lets the branches smart-cast and read s.error and s.data, which a
            // delegated property can't do directly.
            when (val s = state) {
                is UiState.Loading -> Text("Loading…", color = AppColors.textSecondary, style = AppTypography.body)
                is UiState.Empty -> Text("No actions yet.", color = AppColors.textSecondary, style = AppTypography.body)
                is UiState.Error -> Text("Couldn't load actions: ${s.error.message}", color = AppColors.errorRed, style = AppTypography.body)
                is UiState.Success -> LazyColumn(
                    modifier = Modifier.fillMaxWidth().height(420.dp),
                    verticalArrangement = Arrangement.spacedBy(AppSpacing.small),
                ) {
                    // Keying rows by action id keeps each row tied to its action when items are
                    // reordered, added or removed.
                    items(s.data, key = { it.id }) { action ->
                        ActionRow(action, pending = action.id in undoInFlight) { viewModel.undo(action) }
                    }
                }
            }
        }
    }
}

/**
 * One card per action: a title, an optional assistant reply, then a footer row with the timestamp
 * on the left and the undo control or undone marker on the right.
 */
@Composable
private fun ActionRow(action: AiAction, pending: Boolean, onUndo: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AppSpacing.cornerRadiusMedium))
            .background(AppColors.cardBackground)
            .padding(AppSpacing.standard),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall),
    ) {
        // A blank redacted text falls back to a generic label, so the card never has an empty
        // title.
        Text(
            action.redactedUserText.ifBlank { "AI action" },
            color = AppColors.textPrimary,
            style = AppTypography.bodyLargeMedium,
            maxLines = 2,
        )
        // The assistant line appears only when the text is non-null and not blank, so an empty
        // string adds no gap.
        action.assistantText?.takeIf { it.isNotBlank() }?.let {
            Text(it, color = AppColors.textSecondary, style = AppTypography.caption1, maxLines = 2)
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The timestamp is formatted in the device's time zone, for example "Mar 4, 14:05" in
            // an English locale. A null createdAt gives an empty string, so the footer row still
            // lays out with the status at the right.
            Text(
                action.createdAt?.atZone(ZoneId.systemDefault())
                    ?.format(DateTimeFormatter.ofPattern("MMM d, HH:mm")) ?: "",
                color = AppColors.textTertiary,
                style = AppTypography.caption2,
            )
            // canUndo is checked first, so "Undone" shows only when undo isn't allowed and
            // undoneAt is set. When neither holds, the right side stays empty.
            if (action.canUndo) {
                // Clipping before the background rounds the tint. Putting clickable before padding
                // makes the whole padded pill the tap target.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(AppSpacing.cornerRadiusMedium))
                        .background(AppColors.primaryBlue.copy(alpha = 0.12f))
                        .clickable(enabled = !pending) { onUndo() }
                        .padding(horizontal = AppSpacing.medium, vertical = AppSpacing.extraSmall),
                ) {
                    Text(
                        if (pending) "Undoing…" else "Undo",
                        color = AppColors.primaryBlue,
                        style = AppTypography.caption1,
                    )
                }
            } else if (action.undoneAt != null) {
                Text("Undone", color = AppColors.textTertiary, style = AppTypography.caption2)
            }
        }
    }
}
