/*
 * Shows a bottom-sheet form for creating or editing a member, backed by a MemberFormViewModel
 * scoped to the edited id. The sheet collects the view model's form, submit and load flows. The
 * load state decides whether a spinner, an error or the editable fields appear, and each field
 * edit goes back through the view model's update methods. Save calls submit, and a Success submit
 * state dismisses the sheet.
 */
package com.prilatix.bjjcoach.features.members.sheets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.prilatix.bjjcoach.designsystem.components.AppSegmentedControl
import com.prilatix.bjjcoach.designsystem.components.AppTextField
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.theme.BeltLevel
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.features.members.MemberFormViewModel
import com.prilatix.bjjcoach.shared.SubmitState
import com.prilatix.bjjcoach.shared.components.AppModalBottomSheet
import com.prilatix.bjjcoach.shared.components.ErrorView
import com.prilatix.bjjcoach.shared.components.FormSheetLayout
import com.prilatix.bjjcoach.shared.components.LoadingView

@Composable
fun AddMemberSheet(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    editingId: String? = null,
) {
    // The key separates instances per target, so null gives "member-form-new" and id "42" gives
    // "member-form-42". The factory lambda only runs when no view model is stored under that key
    // yet.
    val viewModel: MemberFormViewModel = viewModel(
        key = "member-form-${editingId ?: "new"}",
    ) { MemberFormViewModel(editingId) }

    val form by viewModel.formState.collectAsStateWithLifecycle()
    val submitState by viewModel.submitState.collectAsStateWithLifecycle()
    val loadState by viewModel.loadState.collectAsStateWithLifecycle()

    // Keyed on submitState, so the effect reruns on every state change. On Success it calls
    // consumeSuccess on the view model before onDismiss closes the sheet.
    LaunchedEffect(submitState) {
        if (submitState is SubmitState.Success) {
            viewModel.consumeSuccess()
            onDismiss()
        }
    }

    val isSaving = submitState is SubmitState.Submitting
    // Saving needs a non-blank name, no submit in progress and a finished load. For example, a
    // name of "  " or a still-loading edit keeps Save disabled.
    val canSave = form.name.isNotBlank() && !isSaving && loadState is MemberFormViewModel.LoadState.Ready

    AppModalBottomSheet(onDismiss = onDismiss, modifier = modifier) {
        FormSheetLayout(
            title = if (editingId == null) "New member" else "Edit member",
            onCancel = onDismiss,
            saveLabel = if (isSaving) "Saving…" else "Save",
            saveEnabled = canSave,
            onSave = viewModel::submit,
        ) {
            // Binding loadState to a local val lets the Error branch smart-cast and read its
            // message. In that branch the error view's action closes the sheet rather than
            // reloading.
            when (val state = loadState) {
                MemberFormViewModel.LoadState.Loading -> Box(
                    Modifier
                        .fillMaxWidth()
                        .padding(AppSpacing.large),
                ) { LoadingView() }
                is MemberFormViewModel.LoadState.Error -> ErrorView(
                    title = "Couldn't load member",
                    message = state.message,
                    actionLabel = "Close",
                    onRetry = onDismiss,
                )
                // Submit errors appear only here, below the fields, so they show only once loading
                // has finished.
                MemberFormViewModel.LoadState.Ready -> Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.small)) {
                    SectionLabel("Full name")
                    AppTextField(value = form.name, onValueChange = viewModel::updateName, placeholder = "Sam Rivera")
                    SectionLabel("Email")
                    AppTextField(value = form.email, onValueChange = viewModel::updateEmail, placeholder = "sam@dojo.example")
                    SectionLabel("Belt")
                    // Every BeltLevel entry is offered in declaration order, labelled by its enum
                    // constant name.
                    AppSegmentedControl(
                        options = BeltLevel.entries.toList(),
                        selected = form.belt,
                        onSelect = viewModel::updateBelt,
                        label = { it.name },
                    )
                    (submitState as? SubmitState.Error)?.let { error ->
                        androidx.compose.material3.Text(
                            text = error.message,
                            color = AppColors.errorRed,
                            style = AppTypography.footnote,
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }
            }
        }
    }
}

/**
 * A caption in the secondary text color, placed above each field.
 */
@Composable
private fun SectionLabel(label: String) {
    androidx.compose.material3.Text(
        text = label,
        color = AppColors.textSecondary,
        style = AppTypography.caption1,
    )
}
