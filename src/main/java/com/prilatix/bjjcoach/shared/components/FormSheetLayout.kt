package com.prilatix.bjjcoach.shared.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.prilatix.bjjcoach.designsystem.components.AppIcons
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing

/**
 * Shared form-sheet wrapper with a title row.
 *
 * Use [FormSheetLayout] for sheet forms that need a top bar with
 * a cancel action and an optional save action, followed by a scrollable body.
 *
 * Only the cancel / save pair is interactive. The title is plain text
 * centered between the two buttons.
 */
@Composable
fun FormSheetLayout(
    title: String,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier,
    saveLabel: String = "Save",
    saveEnabled: Boolean = true,
    onSave: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // The caller's modifier is applied before fillMaxWidth and background.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(AppColors.background),
    ) {
        // The toolbar sits outside the scrolling column, so it stays pinned while the body
        // scrolls.
        SheetToolbar(
            title = title,
            saveLabel = saveLabel,
            saveEnabled = saveEnabled,
            onCancel = onCancel,
            onSave = onSave,
        )

        // verticalScroll comes before padding, so the padding lies inside the scrolling content
        // and the bottom sheet padding scrolls into view after the last item.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(
                    PaddingValues(
                        start = AppSpacing.screenHorizontalPadding,
                        top = AppSpacing.small,
                        end = AppSpacing.screenHorizontalPadding,
                        bottom = AppSpacing.sheetBottomPadding,
                    ),
                ),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.sectionSpacing),
        ) {
            // Each top-level child of content is separated by sectionSpacing.
            content()
        }
    }
}

/**
 * Toolbar row with a leading cancel icon, a centered non-clickable title
 * that takes the remaining width, and a trailing save action text.
 */
@Composable
private fun SheetToolbar(
    title: String,
    saveLabel: String,
    saveEnabled: Boolean,
    onCancel: () -> Unit,
    onSave: (() -> Unit)?,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(AppSpacing.tabButtonHeight)
            .padding(horizontal = AppSpacing.standard),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Leading: cancel button
        Box(
            modifier = Modifier
                .size(AppSpacing.iconLarge)
                .clickable(onClick = onCancel),
            contentAlignment = Alignment.Center,
        ) {
            // The icon is smaller than its Box, so the whole iconLarge Box is the tap target, not
            // just the glyph.
            Icon(
                imageVector = AppIcons.close,
                contentDescription = "Cancel",
                modifier = Modifier.size(AppSpacing.iconSmall),
                tint = AppColors.textSecondary,
            )
        }

        // Center title — not clickable, takes the remaining width
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            style = AppTypography.bodyLargeBold,
            color = AppColors.textPrimary,
            textAlign = TextAlign.Center,
        )

        // Trailing: save action, fixed-size slot so the title stays centered
        Box(
            modifier = Modifier
                .size(
                    width = AppSpacing.iconHero,
                    height = AppSpacing.iconLarge,
                ),
            contentAlignment = Alignment.CenterEnd,
        ) {
            // When onSave is null the slot stays empty but keeps its fixed size, so the title does
            // not shift between sheets with and without a save action.
            if (onSave != null) {
                // clickable comes before padding, so the padded area is part of the tap target.
                // When saveEnabled is false, taps are ignored and the tertiary color marks the
                // disabled state.
                Text(
                    text = saveLabel,
                    modifier = Modifier
                        .clickable(enabled = saveEnabled, onClick = onSave)
                        .padding(
                            horizontal = AppSpacing.small,
                            vertical = AppSpacing.extraSmall,
                        ),
                    style = AppTypography.buttonText,
                    color = if (saveEnabled) AppColors.primaryBlue else AppColors.textTertiary,
                )
            }
        }
    }
}
