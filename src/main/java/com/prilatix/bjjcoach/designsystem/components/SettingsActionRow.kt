package com.prilatix.bjjcoach.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing

/**
 * Full-width tappable action card with a centered label.
 *
 * Default layout: primary text color, bodyLarge Regular label, rounded corners,
 * no arrow/icon. The label text is passed in by the caller.
 *
 * Supports these modes:
 * - **Action row** (default): tappable, no trailing content
 * - **Destructive**: label drawn in the error color
 * - **Disabled**: tertiary text color, not tappable
 * - **Loading**: shows a small spinner instead of text, not tappable
 */
@Composable
fun SettingsActionRow(
    title: String,
    modifier: Modifier = Modifier,
    isDestructive: Boolean = false,
    isEnabled: Boolean = true,
    isLoading: Boolean = false,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(AppSpacing.cornerRadiusXXLarge)
    // Destructive is checked first, so a disabled destructive row keeps the error color and
    // differs from an enabled one only by not being tappable.
    val textColor = when {
        isDestructive -> AppColors.errorRed
        !isEnabled -> AppColors.textTertiary
        else -> AppColors.textPrimary
    }

    // Clipping comes before background and clickable so the fill and ripple follow the rounded
    // shape. The 52dp minimum includes the padding, leaving at least 28dp of content height (52 −
    // 2 × 12).
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(AppColors.secondaryBackground)
            .clickable(enabled = isEnabled && !isLoading, onClick = onClick)
            .defaultMinSize(minHeight = 52.dp)
            .padding(horizontal = 20.dp, vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        if (isLoading) {
            // The spinner takes textColor, so it follows the same destructive, disabled and
            // primary colors as the label.
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = textColor,
                strokeWidth = 2.dp,
            )
        } else {
            Text(
                text = title,
                color = textColor,
                style = AppTypography.bodyLargeRegular,
            )
        }
    }
}
