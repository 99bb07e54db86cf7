/*
 * Shows a bottom-sheet form for a new training group, with a name and an optional description.
 * Saving calls the repository in a coroutine tied to this composable. On success it signals the
 * members refresh bus, which makes observers such as MembersViewModel reload, and then closes the
 * sheet. On failure the sheet stays open and shows the error message below the fields.
 */
package com.prilatix.bjjcoach.features.members.sheets

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.prilatix.bjjcoach.core.AppResult
import com.prilatix.bjjcoach.core.FeatureRefreshBus
import com.prilatix.bjjcoach.core.userMessage
import com.prilatix.bjjcoach.designsystem.components.AppTextField
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.features.members.MembersRepository
import com.prilatix.bjjcoach.shared.components.AppModalBottomSheet
import com.prilatix.bjjcoach.shared.components.FormSheetLayout

import kotlinx.coroutines.launch

/** Adds a training group on the backend; the Groups list reloads once it is saved. */
@Composable
fun AddGroupSheet(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    var name by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    // Holds the message from the last failed save. Nothing clears it on a new attempt, so it stays
    // visible until a later failure replaces it or the sheet closes.
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    AppModalBottomSheet(onDismiss = onDismiss, modifier = modifier) {
        // Save stays disabled while the name is blank or only whitespace, and the name is sent
        // as typed, untrimmed. The new group starts with no members; the backend gives its id.
        FormSheetLayout(
            title = "New group",
            onCancel = onDismiss,
            onSave = {
                scope.launch {
                    // A new MembersRepository is created for every save instead of reusing a
                    // shared one.
                    when (val result = MembersRepository().createGroup(name, description)) {
                        is AppResult.Success -> {
                            // Signalling the bus first means the list reload is requested before
                            // the sheet is asked to close.
                            FeatureRefreshBus.notifyMembersChanged()
                            onDismiss()
                        }
                        is AppResult.Failure -> error = result.error.userMessage()
                    }
                }
            },
            saveEnabled = name.isNotBlank(),
        ) {
            SectionLabel("Name")
            AppTextField(value = name, onValueChange = { name = it }, placeholder = "Competition")
            SectionLabel("Description")
            AppTextField(
                value = description,
                onValueChange = { description = it },
                placeholder = "Optional",
                singleLine = false,
            )
            error?.let { Text(text = it, style = AppTypography.footnote, color = AppColors.errorRed) }
        }
    }
}

/**
 * Caption in the secondary text colour, placed above each input field.
 */
@Composable
private fun SectionLabel(text: String) {
    Text(text = text, style = AppTypography.caption1, color = AppColors.textSecondary)
}
