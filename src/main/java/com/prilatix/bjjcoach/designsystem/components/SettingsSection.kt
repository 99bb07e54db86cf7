/*
 * Lays out a settings group as a full-width column: an uppercased caption header above the
 * caller's content, separated by small spacing.
 */
package com.prilatix.bjjcoach.designsystem.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing

@Composable
fun SettingsSection(
    title: String,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.small),
    ) {
        // The title is uppercased here, so callers pass normal case; the horizontal padding
        // indents only the header, not the content below it.
        Text(
            text = title.uppercase(),
            style = AppTypography.caption2,
            color = AppColors.textTertiary,
            modifier = Modifier.padding(horizontal = AppSpacing.standard),
        )
        // Each composable that content emits is stacked in this nested column with
        // AppSpacing.small gaps; the caller's modifier applies only to the outer column.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.small),
            content = { content() },
        )
    }
}
