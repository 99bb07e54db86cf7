/*
 * Renders the assistant chat as a modal bottom sheet driven by AiChatViewModel flows: a header
 * row, the message list with an optional typing row and toast overlay, and a composer at the
 * bottom. Input goes back to the view model through updateInput, send, attachImage, sendVoice,
 * retry and undoToastAction. Each header button first refreshes or resets the matching view model,
 * then sets a local flag, and each flag shows a second sheet composed after the main one. Voice
 * and photo input go through the injected voiceRecorder and imagePicker, and their results are
 * handed to the view model.
 */
package com.prilatix.bjjcoach.features.ai

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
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
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.prilatix.bjjcoach.data.model.ai.AiChatMessage
import com.prilatix.bjjcoach.data.model.ai.AiImageAttachment
import com.prilatix.bjjcoach.data.model.ai.AiMessageRole
import com.prilatix.bjjcoach.designsystem.components.AppIconButton
import com.prilatix.bjjcoach.designsystem.components.AppIconButtonStyle
import com.prilatix.bjjcoach.designsystem.components.AppIcons
import com.prilatix.bjjcoach.designsystem.components.AppTextField
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.shared.components.AppModalBottomSheet
import kotlinx.coroutines.delay

/**
 * The AI assistant: the open conversation, a composer for text, a photo or a voice note, and
 * header buttons for a new chat, the chat and action histories, the AI settings and close.
 * [imagePicker] and [voiceRecorder] come from the shell, which keeps them registered while the
 * picker or the permission dialog is on top.
 */
@Composable
fun AiChatSheet(
    viewModel: AiChatViewModel,
    conversationHistoryViewModel: AiConversationHistoryViewModel,
    actionHistoryViewModel: AiActionHistoryViewModel,
    aiSettingsViewModel: AiSettingsViewModel,
    onDismiss: () -> Unit,
    imagePicker: AiImagePicker,
    voiceRecorder: AiVoiceRecorder,
    modifier: Modifier = Modifier,
) {
    val messages by viewModel.messages.collectAsStateWithLifecycle()
    val title by viewModel.conversationTitle.collectAsStateWithLifecycle()
    val input by viewModel.input.collectAsStateWithLifecycle()
    val pendingImage by viewModel.pendingImage.collectAsStateWithLifecycle()
    val isSending by viewModel.isSending.collectAsStateWithLifecycle()
    val typingStatus by viewModel.typingStatus.collectAsStateWithLifecycle()
    val toast by viewModel.toast.collectAsStateWithLifecycle()
    val error by viewModel.error.collectAsStateWithLifecycle()

    // These flags live in plain remember, so they reset when the composition leaves or the
    // activity is recreated. They only decide which follow-up sheet is shown.
    var showChats by remember { mutableStateOf(false) }
    var showActions by remember { mutableStateOf(false) }
    var showSettings by remember { mutableStateOf(false) }
    // Set by the recorder's denial callback and cleared on the next mic tap; it drives the
    // permission notice in the composer.
    var micDenied by remember { mutableStateOf(false) }

    val listState = rememberLazyListState()
    // The newest bubble (or the typing dots) comes into view whenever the list grows.
    val itemCount = messages.size + if (isSending) 1 else 0
    // Keyed on the item count, so this reruns only when a message or the typing row is added or
    // removed. Example: 3 messages while sending gives 4 items and scrolls to index 3, the typing
    // row. When the reply arrives and sending ends, the count stays at 4, the effect does not
    // rerun, and index 3 is now the reply. The zero guard avoids scrolling to index -1.
    LaunchedEffect(itemCount) {
        if (itemCount > 0) listState.animateScrollToItem(itemCount - 1)
    }
    // This restarts whenever the toast value changes. A new toast gets a fresh 4-second timer, and
    // if the toast is cleared early, the pending delay is cancelled before dismissToast runs.
    LaunchedEffect(toast) {
        if (toast != null) {
            delay(4_000)
            viewModel.dismissToast()
        }
    }

    AppModalBottomSheet(onDismiss = onDismiss, modifier = modifier) {
        Column(modifier = Modifier.fillMaxWidth().fillMaxHeight()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = AppSpacing.screenHorizontalPadding, vertical = AppSpacing.small),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall),
            ) {
                // Falls back to a fixed label while the conversation has no title. weight(1f)
                // gives the title the space left after the buttons, and maxLines = 1 keeps a long
                // title from growing the header.
                Text(
                    text = title ?: "AI assistant",
                    style = AppTypography.bodyLargeBold,
                    color = AppColors.textPrimary,
                    maxLines = 1,
                    modifier = Modifier.weight(1f),
                )
                HeaderButton(AppIcons.add, "New chat") { viewModel.newConversation() }
                HeaderButton(AppIcons.history, "Chat history") {
                    // refresh runs before the flag flips, so every opening of the chat list
                    // triggers a reload.
                    conversationHistoryViewModel.refresh()
                    showChats = true
                }
                HeaderButton(AppIcons.list, "Action history") {
                    actionHistoryViewModel.refresh()
                    showActions = true
                }
                HeaderButton(AppIcons.settings, "AI settings") {
                    // As with the two history buttons, the view model call happens on every tap,
                    // before the flag opens its sheet.
                    aiSettingsViewModel.reset()
                    showSettings = true
                }
                HeaderButton(AppIcons.close, "Close", onDismiss)
            }

            // weight(1f) gives the list all the height left between the header and the composer.
            // The Box lets the toast draw over the top of the list instead of pushing it down.
            Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
                LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(AppSpacing.small),
                    contentPadding = PaddingValues(
                        horizontal = AppSpacing.screenHorizontalPadding,
                        vertical = AppSpacing.small,
                    ),
                ) {
                    // Keys must be unique across the whole list, including the "typing" key,
                    // because Compose throws on duplicates. Stable ids also keep each bubble's
                    // remembered state, such as its decoded photo, attached to the right message.
                    items(messages, key = { it.id }) { message -> MessageBubble(message) }
                    if (isSending) {
                        item(key = "typing") { AiTypingIndicator(status = typingStatus) }
                    }
                }
                // Drawn after the list in the Box, so it sits on top. Undo is offered only when
                // canUndo is true; otherwise a null onUndo is passed.
                toast?.let { t ->
                    AIActionToast(
                        title = t.title,
                        subtitle = t.subtitle,
                        modifier = Modifier.align(Alignment.TopCenter).padding(top = AppSpacing.small),
                        onUndo = if (t.canUndo) viewModel::undoToastAction else null,
                    )
                }
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = AppSpacing.screenHorizontalPadding, vertical = AppSpacing.small),
                verticalArrangement = Arrangement.spacedBy(AppSpacing.small),
            ) {
                // The view model error takes priority over the permission notice. Example: with
                // error null and micDenied true the microphone text shows, but once an error is
                // set, that error replaces it.
                val notice = error ?: "Microphone permission needed".takeIf { micDenied }
                if (notice != null) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(notice, style = AppTypography.caption1, color = AppColors.errorRed, modifier = Modifier.weight(1f))
                        // Retry appears only for a view model error while at least one message is
                        // marked failed, never for the permission notice alone.
                        if (error != null && messages.any { it.failed }) {
                            Text(
                                "Retry",
                                style = AppTypography.bodyLargeMedium,
                                color = AppColors.primaryBlue,
                                modifier = Modifier.clickable { viewModel.retry() }.padding(start = AppSpacing.small),
                            )
                        }
                    }
                }
                // A picked photo waits here until it is sent or removed; the send check below
                // counts it as content even when the text is empty.
                pendingImage?.let { image ->
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(AppSpacing.small)) {
                        ImageThumbnail(image, Modifier.size(56.dp))
                        Text("Photo attached", style = AppTypography.caption1, color = AppColors.textSecondary, modifier = Modifier.weight(1f))
                        HeaderButton(AppIcons.close, "Remove photo") { viewModel.removeImage() }
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(AppSpacing.small)) {
                    // While recording, the photo button and text field are replaced by cancel and
                    // stop controls.
                    if (voiceRecorder.isRecording) {
                        Text(
                            "Recording… tap to stop",
                            style = AppTypography.body,
                            color = AppColors.errorRed,
                            modifier = Modifier.weight(1f),
                        )
                        HeaderButton(AppIcons.close, "Cancel recording") { voiceRecorder.cancel() }
                        // stop() returns a nullable result that reaches sendVoice only when it is
                        // non-null. Cancel ends the recording without sending.
                        AppIconButton(
                            icon = AppIcons.mic,
                            onClick = { voiceRecorder.stop()?.let(viewModel::sendVoice) },
                            contentDescription = "Stop recording",
                            iconTint = AppColors.errorRed,
                        )
                    } else {
                        // The picker gets attachImage as its result callback, so a chosen photo
                        // goes straight to the view model.
                        HeaderButton(AppIcons.camera, "Attach photo") { imagePicker.launch(viewModel::attachImage) }
                        AppTextField(
                            value = input,
                            onValueChange = viewModel::updateInput,
                            modifier = Modifier.weight(1f),
                            placeholder = "Ask AI…",
                            singleLine = false,
                        )
                        HeaderButton(AppIcons.mic, "Record voice") {
                            // Clearing the flag first hides a notice left from an earlier denial;
                            // the callback sets it again if permission is refused once more.
                            micDenied = false
                            voiceRecorder.start(onDenied = { micDenied = true })
                        }
                        // Example: input of only spaces with no photo gives false, and so does any
                        // input while a send is running. The button stays tappable but turns grey
                        // and ignores the tap.
                        val canSend = (input.isNotBlank() || pendingImage != null) && !isSending
                        AppIconButton(
                            icon = AppIcons.send,
                            onClick = { if (canSend) viewModel.send() },
                            contentDescription = "Send",
                            iconTint = if (canSend) AppColors.primaryBlue else AppColors.textTertiary,
                        )
                    }
                }
            }
        }
    }

    // The follow-up sheets are composed after the main sheet, outside its content. Picking a
    // conversation opens it in the chat view model and closes only the history sheet, so the chat
    // stays open.
    if (showChats) {
        AiConversationHistorySheet(
            viewModel = conversationHistoryViewModel,
            onPick = {
                viewModel.openConversation(it)
                showChats = false
            },
            onDismiss = { showChats = false },
        )
    }
    if (showActions) {
        AiActionHistorySheet(viewModel = actionHistoryViewModel, onDismiss = { showActions = false })
    }
    if (showSettings) {
        // The settings screen is wrapped in its own AppModalBottomSheet. The sheet's dismiss and
        // the screen's own onDismiss both clear the same flag.
        AppModalBottomSheet(onDismiss = { showSettings = false }) {
            AiSettingsScreen(viewModel = aiSettingsViewModel, onDismiss = { showSettings = false })
        }
    }
}

@Composable
private fun HeaderButton(icon: ImageVector, description: String, onClick: () -> Unit) {
    // All header, remove and cancel actions use the Ghost style; the send and stop buttons call
    // AppIconButton directly so they can set a tint.
    AppIconButton(icon = icon, onClick = onClick, contentDescription = description, style = AppIconButtonStyle.Ghost)
}

/** The coach's messages on the right (with their photo), the assistant's on the left with its tables. */
@Composable
private fun MessageBubble(message: AiChatMessage) {
    // Any role other than User is laid out as the assistant's: left-aligned, on the card
    // background, with primary text.
    val fromUser = message.role == AiMessageRole.User
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = if (fromUser) Alignment.End else Alignment.Start,
    ) {
        // clip comes before background so the fill takes the rounded shape. Bubbles wrap their
        // content up to a 320dp cap.
        Column(
            modifier = Modifier
                .widthIn(max = 320.dp)
                .clip(RoundedCornerShape(AppSpacing.cornerRadiusMedium))
                .background(if (fromUser) AppColors.primaryBlue else AppColors.cardBackground)
                .padding(AppSpacing.medium),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.small),
        ) {
            message.image?.let { ImageThumbnail(it, Modifier.size(160.dp)) }
            // Blank text is skipped, so a photo-only message shows just the image with no empty
            // text line.
            if (message.text.isNotBlank()) {
                Text(
                    message.text,
                    style = AppTypography.body,
                    color = if (fromUser) AppColors.textOnBrand else AppColors.textPrimary,
                )
            }
            message.tables.forEach { AiTableAttachmentView(it) }
        }
        // The failed marker sits under the bubble on the same side; these are the messages the
        // composer's Retry link refers to.
        if (message.failed) {
            Text("Not sent", style = AppTypography.caption2, color = AppColors.errorRed)
        }
    }
}

/** The photo's bytes drawn small; nothing when they cannot be decoded. */
@Composable
private fun ImageThumbnail(image: AiImageAttachment, modifier: Modifier) {
    // remember keyed on the image decodes once per attachment value instead of on every
    // recomposition. decodeByteArray returns null for unreadable bytes, which leaves the bitmap
    // null.
    val bitmap = remember(image) { BitmapFactory.decodeByteArray(image.bytes, 0, image.bytes.size)?.asImageBitmap() }
    if (bitmap != null) {
        Image(
            bitmap = bitmap,
            contentDescription = "Photo",
            contentScale = ContentScale.Crop,
            modifier = modifier.clip(RoundedCornerShape(AppSpacing.cornerRadiusSmall)),
        )
    }
}
