/*
 * Shows an AI history screen with two tabs: past chat conversations, and AI actions that can be
 * undone. AiHistoryScreen keeps the chosen tab in remembered local state and composes either
 * ConversationsList or ActionsList. Each list collects StateFlows from its own view model with
 * lifecycle awareness. A picked conversation is handed up through onPickConversation. Undo
 * requests go straight to the action view model, whose undoInFlight collection marks rows as busy.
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.prilatix.bjjcoach.data.model.ai.AiAction
import com.prilatix.bjjcoach.data.model.ai.AiConversation
import com.prilatix.bjjcoach.designsystem.components.AppSegmentedControl
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.shared.UiState
import java.time.ZoneId
import java.time.format.DateTimeFormatter

@Composable
fun AiHistoryScreen(
    conversationsViewModel: AiConversationHistoryViewModel,
    actionsViewModel: AiActionHistoryViewModel,
    onPickConversation: (AiConversation) -> Unit,
    modifier: Modifier = Modifier
) {
    // Remembered with plain remember, so the tab survives recomposition but resets to Chats after
    // a configuration change.
    var selectedTab by remember { mutableStateOf(AiHistoryTab.Chats) }

    Column(
        modifier = modifier.fillMaxWidth().padding(top = AppSpacing.small),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.medium),
        horizontalAlignment =Alignment.Start
    ) {
        // Options follow the enum's declaration order, and each one shows its own label.
        AppSegmentedControl(
            options = AiHistoryTab.entries.toList(),
            selected = selectedTab,
            onSelect = { selectedTab = it },
            label = { opt -> opt.label }
        )

        // Only the selected list stays in composition. Leaving a tab stops its collectors, and
        // returning to Actions restarts its LaunchedEffect, which refreshes the list again.
        when (selectedTab) {
            AiHistoryTab.Chats -> ConversationsList(
                model = conversationsViewModel,
                onPickConversation = onPickConversation
            )
            AiHistoryTab.Actions -> ActionsList(model = actionsViewModel)
        }
    }
}

@Composable
private fun ConversationsList(
    model: AiConversationHistoryViewModel,
    onPickConversation: (AiConversation) -> Unit
) {
    val conversations by model.conversations.collectAsStateWithLifecycle()
    val state by model.state.collectAsStateWithLifecycle()
    // Loading text appears only while nothing is cached. Once conversations exist, a Loading state
    // keeps the list visible. Any other state with an empty list, errors included, shows the empty
    // text.
    when {
        conversations.isEmpty() && state is UiState.Loading -> EmptyMessage("Loading\u2026")
        conversations.isEmpty() -> EmptyMessage("No conversations yet.")
        else -> {
            // The fixed 420dp height bounds the lazy list so it scrolls inside its own area
            // instead of growing with content.
            LazyColumn(
                modifier = Modifier.fillMaxWidth().height(420.dp),
                verticalArrangement = Arrangement.spacedBy(AppSpacing.small)
            ) {
                // Keying by id keeps row identity across updates. Ids must be unique within the
                // list, because LazyColumn rejects duplicate keys.
                items(count = conversations.size, key = { conversations[it].id }) { index ->
                    val convo = conversations[index]
                    ConversationRow(convo) {
                        onPickConversation(convo)
                    }
                }
            }
        }
    }
}

@Composable
private fun ActionsList(model: AiActionHistoryViewModel) {
    val state by model.state.collectAsStateWithLifecycle()
    val undoInFlight by model.undoInFlight.collectAsStateWithLifecycle()
    // The Unit key makes refresh run once each time ActionsList enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { model.refresh() }
    // Binding the state to s lets the branches smart-cast and read data or error.
    when (val s = state) {
        is UiState.Loading -> EmptyMessage("Loading\u2026")
        is UiState.Empty -> EmptyMessage("No actions yet.")
        is UiState.Error -> EmptyMessage(
            "Couldn't load actions: " + s.error.message
        )
        is UiState.Success -> {
            val items = s.data
            LazyColumn(
                modifier = Modifier.fillMaxWidth().height(420.dp),
                verticalArrangement = Arrangement.spacedBy(AppSpacing.small)
            ) {
                // A row is busy when its id is in undoInFlight, so several undos can show progress
                // at once.
                items(count = items.size, key = { items[it].id }) { index ->
                    val action = items[index]
                    ActionRow(
                        action = action,
                        undoing = action.id in undoInFlight,
                        onUndo = { model.undo(action) }
                    )
                }
            }
        }
    }
}

@Composable
private fun EmptyMessage(text: String) {
    Text(text = text, color = AppColors.textSecondary, style = AppTypography.body)
}

@Composable
private fun ConversationRow(conversation: AiConversation, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AppSpacing.cornerRadiusMedium))
            .background(AppColors.cardBackground)
            .clickable(onClick = onClick)
            .padding(AppSpacing.standard),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall)
    ) {
        // A null title falls back to a fixed label, cut to one line.
        Text(
            text = conversation.title
                ?: "Untitled chat",
            color = AppColors.textPrimary,
            style = AppTypography.bodyLargeMedium,
            maxLines = 1
        )
        // A null lastMessage still composes an empty Text, so the row keeps the same layout.
        Text(
            text = conversation.lastMessage ?: "",
            color = AppColors.textSecondary,
            style = AppTypography.caption1,
            maxLines = 2
        )
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
            // Shows the abbreviated month, the day and 24-hour time. ofPattern without a locale
            // uses the default locale for month names. The formatter is rebuilt on each
            // recomposition.
            val formatter = DateTimeFormatter.ofPattern("MMM d, HH:mm")
            // The timestamp is converted in the device's default zone. A null timestamp leaves the
            // caption blank.
            Text(
                text = conversation.updatedAt?.atZone(ZoneId.systemDefault())?.format(formatter)
                    ?: "",
                color = AppColors.textTertiary,
                style = AppTypography.caption2
            )
        }
    }
}

@Composable
private fun ActionRow(
    action: AiAction,
    undoing: Boolean,
    onUndo: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AppSpacing.cornerRadiusMedium))
            .background(AppColors.cardBackground)
            .padding(AppSpacing.standard),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall)
    ) {
        // ifBlank replaces both empty and whitespace-only text with the fallback label.
        Text(
            text = action.redactedUserText.ifBlank {
                "AI action"
            },
            color = AppColors.textPrimary,
            style = AppTypography.bodyLargeMedium,
            maxLines = 2
        )
        // The assistant line is left out entirely when the text is null or blank, so the card gets
        // shorter.
        action.assistantText?.takeIf { it.isNotBlank() }?.let { text ->
            Text(
                text = text,
                color = AppColors.textSecondary,
                style = AppTypography.caption1,
                maxLines = 2
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            val formatter = DateTimeFormatter.ofPattern("MMM d, HH:mm")
            Text(
                text = action.createdAt?.atZone(ZoneId.systemDefault())
                    ?.format(formatter) ?: "",
                color = AppColors.textTertiary,
                style = AppTypography.caption2
            )
            // canUndo is checked first, so the Undo button wins even if undoneAt is set. Undone
            // shows only for actions that cannot be undone but have undoneAt. Otherwise the right
            // side stays empty.
            if (action.canUndo) {
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(AppSpacing.cornerRadiusMedium))
                        .background(AppColors.primaryBlue.copy(alpha = 0.12f))
                        .clickable(enabled = !undoing, onClick = onUndo)
                        .padding(
                            horizontal = AppSpacing.medium,
                            vertical = AppSpacing.extraSmall
                        )
                ) {
                    // The label follows the undoing flag, switching back to Undo when the id
                    // leaves undoInFlight.
                    Text(
                        text = if (undoing) "Undoing\u2026" else "Undo",
                        color = AppColors.primaryBlue,
                        style = AppTypography.caption1
                    )
                }
            } else if (action.undoneAt != null) {
                Text(
                    text = "Undone",
                    color = AppColors.textTertiary,
                    style = AppTypography.caption2
                )
            }
        }
    }
}
