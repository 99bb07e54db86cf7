/*
 * Shows a modal bottom sheet that lists AI chat conversations so one can be picked. The composable
 * reads two view-model flows: the conversation list and a load state. It uses them to show a
 * loading message, an empty message or a scrollable list. Tapping a row passes that conversation
 * to onPick, and both the sheet's own dismissal and the cancel action call onDismiss. Each row
 * shows a title, a preview of the last message and the update time.
 */
package com.prilatix.bjjcoach.features.ai

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import com.prilatix.bjjcoach.data.model.ai.AiConversation
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.shared.UiState
import com.prilatix.bjjcoach.shared.components.AppModalBottomSheet
import com.prilatix.bjjcoach.shared.components.FormSheetLayout
import java.time.ZoneId
import java.time.format.DateTimeFormatter

@Composable
fun AiConversationHistorySheet(
    viewModel: AiConversationHistoryViewModel,
    onPick: (AiConversation) -> Unit,
    onDismiss: () -> Unit,
) {
    // Collection follows the lifecycle, and each new emission recomposes the sheet.
    val conversations by viewModel.conversations.collectAsStateWithLifecycle()
    val uiState by viewModel.state.collectAsStateWithLifecycle()
    AppModalBottomSheet(onDismiss = onDismiss) {
        FormSheetLayout(
            title = "Chat history",
            onCancel = onDismiss,
        ) {
            when {
                // The loading text appears only while the list is empty, so a reload keeps the
                // existing rows visible. This branch must come before the empty check, or an empty
                // list that is still loading would read as "No conversations yet."
                conversations.isEmpty() && uiState is UiState.Loading -> {
                    Text(
                        text = "Loading…",
                        style = AppTypography.body,
                        color = AppColors.textSecondary,
                    )
                }

                // An empty list with any state other than Loading falls through to here.
                conversations.isEmpty() -> {
                    Text(
                        text = "No conversations yet.",
                        style = AppTypography.body,
                        color = AppColors.textSecondary,
                    )
                }

                else -> {
                    // A fixed height of 420dp gives the lazy list a bounded size inside the sheet
                    // layout.
                    LazyColumn(
                        verticalArrangement = Arrangement.spacedBy(AppSpacing.small),
                        modifier = Modifier.fillMaxWidth().height(420.dp),
                    ) {
                        // Keying by id keeps each row's identity stable when the list changes, and
                        // duplicate ids would make the lazy list throw.
                        items(conversations, key = { it.id }) { convo ->
                            ConversationRow(
                                conversation = convo,
                                onClick = { onPick(convo) },
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun ConversationRow(
    conversation: AiConversation,
    onClick: () -> Unit,
) {
    // The clip comes before the background and the click handler, so both follow the rounded
    // corners. Padding applied after clickable keeps the padded area tappable.
    Column(
        verticalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall),
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AppSpacing.cornerRadiusMedium))
            .background(AppColors.cardBackground)
            .clickable(onClick = onClick)
            .padding(AppSpacing.standard),
    ) {
        Text(
            text = conversation.title ?: "Untitled chat",
            style = AppTypography.bodyLargeMedium,
            color = AppColors.textPrimary,
            maxLines = 1,
        )
        // A null last message becomes empty text, and the row still keeps its layout slot.
        Text(
            text = conversation.lastMessage ?: "",
            style = AppTypography.caption1,
            color = AppColors.textSecondary,
            maxLines = 2,
        )
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
            // The pattern uses the default locale's month names, for example "Mar 5, 14:07".
            val formatter = DateTimeFormatter.ofPattern("MMM d, HH:mm")
            // The timestamp is shown in the device's default time zone, and a null updatedAt
            // yields an empty label.
            val updated = conversation.updatedAt?.atZone(ZoneId.systemDefault())?.format(formatter) ?: ""
            Text(
                text = updated,
                style = AppTypography.caption2,
                color = AppColors.textTertiary,
            )
        }
    }
}
