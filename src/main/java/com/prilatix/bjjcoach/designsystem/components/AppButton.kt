/*
 * Renders the app's capsule button. Three lookups turn style and size into a fill colour, a
 * content colour and a minimum height, and one modifier chain then shapes, fills, outlines and
 * makes the row clickable. A disabled button is handled twice: 40% alpha dims the whole row, and
 * clickable(enabled = false) drops taps while the button keeps its place in the layout. The
 * content is an optional icon and a single-line title, centred with small spacing.
 */
package com.prilatix.bjjcoach.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing

enum class AppButtonStyle { Primary, Secondary, Tertiary, Ghost, Destructive }

enum class AppButtonSize { Small, Medium, Large }

/**
 * Capsule button. Callers show an in-flight state by changing [title]; a disabled button is dimmed
 * and ignores taps. [fullWidth] fills the row.
 */
@Composable
fun AppButton(
    title: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: AppButtonStyle = AppButtonStyle.Primary,
    size: AppButtonSize = AppButtonSize.Medium,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    fullWidth: Boolean = false,
) {
    // Tertiary and Ghost share a transparent fill; only Tertiary gets the blue outline further
    // down, which is the one visual difference between them.
    val background = when (style) {
        AppButtonStyle.Primary -> AppColors.primaryButtonBackground
        AppButtonStyle.Secondary -> AppColors.secondaryBackground
        AppButtonStyle.Tertiary, AppButtonStyle.Ghost -> Color.Transparent
        AppButtonStyle.Destructive -> AppColors.errorRed
    }
    // The same colour tints both the icon and the title, so they always match: filled styles use
    // the on-brand colour, transparent ones primary blue.
    val content = when (style) {
        AppButtonStyle.Primary, AppButtonStyle.Destructive -> AppColors.textOnBrand
        AppButtonStyle.Secondary -> AppColors.textPrimary
        AppButtonStyle.Tertiary, AppButtonStyle.Ghost -> AppColors.primaryBlue
    }
    // Applied through defaultMinSize, so it is only a default minimum; a height the caller sets in
    // its modifier takes precedence over it.
    val height = when (size) {
        AppButtonSize.Small -> 36.dp
        AppButtonSize.Medium -> AppSpacing.buttonHeightMedium
        AppButtonSize.Large -> 56.dp
    }
    // Only Small gets its own type style; Medium and Large share buttonText and differ only in
    // height and horizontal padding.
    val textStyle = if (size == AppButtonSize.Small) AppTypography.smallButton else AppTypography.buttonText

    // Clip before background, border and clickable, so fill, outline and ripple keep the capsule.
    Row(
        modifier = modifier
            .then(if (fullWidth) Modifier.fillMaxWidth() else Modifier)
            .defaultMinSize(minHeight = height)
            .alpha(if (enabled) 1f else 0.4f)
            .clip(CircleShape)
            .background(background)
            .then(
                if (style == AppButtonStyle.Tertiary) {
                    Modifier.border(AppSpacing.borderWidth, AppColors.primaryBlue, CircleShape)
                } else {
                    Modifier
                },
            )
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = if (size == AppButtonSize.Small) AppSpacing.medium else AppSpacing.large),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.small, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description, so the title is the button's only accessible label.
        if (icon != null) {
            Icon(icon, contentDescription = null, tint = content, modifier = Modifier.size(AppSpacing.iconSmall))
        }
        Text(text = title, style = textStyle, color = content, maxLines = 1)
    }
}
