/*
 * Shows a form sheet for editing four free-text settings of an AI assistant, all held in one draft
 * object owned by the view model. The screen collects that draft as state, and each field sends
 * every edit back through its own update method on the view model, so the text shown always comes
 * from the draft. Save calls `save()` and then dismisses the sheet, while Cancel only dismisses.
 * `Section` gives each field an uppercase caption above it and helper text below it.
 */
package com.prilatix.bjjcoach.features.ai

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.prilatix.bjjcoach.designsystem.components.AppTextField
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.shared.components.FormSheetLayout

@Composable
fun AiSettingsScreen(
    viewModel: AiSettingsViewModel,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Collection follows the lifecycle, so it pauses while the screen is below STARTED and
    // recomposes whenever the draft emits a new value.
    val draft by viewModel.draft.collectAsStateWithLifecycle()
    FormSheetLayout(
        title = "AI assistant",
        onCancel = onDismiss,
        modifier = modifier,
        saveLabel = "Save",
        saveEnabled = true,
        onSave = {
            viewModel.save()
            onDismiss()
        },
    ) {
        Section(
            title = "Personal context",
            subtitle = "Add anything the assistant should always know — coaching style, lineage, schedule preferences.",
        ) {
            // Only this field is multi-line, with a 140dp minimum height for longer context; the
            // other three use the text field's default line setting.
            AppTextField(
                value = draft.context,
                onValueChange = viewModel::updateContext,
                modifier = Modifier.fillMaxWidth().defaultMinSize(minHeight = 140.dp),
                placeholder = "Tell the assistant about you…",
                singleLine = false,
            )
        }
        Section(
            title = "Address preference",
            subtitle = "How would you like the assistant to address you? (e.g. 'Coach Sam', 'Professor').",
        ) {
            AppTextField(
                value = draft.addressPreference,
                onValueChange = viewModel::updateAddressPreference,
                placeholder = "Coach Sam",
            )
        }
        Section(
            title = "Prominent info",
            subtitle = "Important facts the assistant should always surface (allergies, location, upcoming events).",
        ) {
            AppTextField(
                value = draft.prominentInfo,
                onValueChange = viewModel::updateProminentInfo,
                placeholder = "Anything to highlight…",
            )
        }
        Section(
            title = "Gym reporting needs",
            subtitle = "Metrics or KPIs the assistant should track for your gym.",
        ) {
            AppTextField(
                value = draft.gymReportingNeeds,
                onValueChange = viewModel::updateGymReportingNeeds,
                placeholder = "Revenue, attendance, churn…",
            )
        }
    }
}

@Composable
private fun Section(
    title: String,
    subtitle: String,
    content: @Composable () -> Unit,
) {
    // `spacedBy` puts the same `AppSpacing.small` gap between the caption, the field and the
    // helper text.
    Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.small)) {
        Text(
            text = title.uppercase(),
            style = AppTypography.caption1,
            color = AppColors.textSecondary,
        )
        // The field sits between the caption and the subtitle, so the helper text appears beneath
        // the input.
        content()
        Text(
            text = subtitle,
            style = AppTypography.caption2,
            color = AppColors.textTertiary,
        )
    }
}
