/*
 * Shared Compose layout for authentication screens. AuthScreenScaffold stacks an optional back
 * control, a centered icon header with title and subtitle, and a card holding the caller's
 * content, all in one vertically scrolling column over the app background. BackBar and BrandHeader
 * are private and called only from the scaffold. AuthErrorBanner and AuthFieldLabel are public
 * building blocks that callers can place inside the content slot.
 */
package com.prilatix.bjjcoach.features.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip

import com.prilatix.bjjcoach.designsystem.components.AppCard
import com.prilatix.bjjcoach.designsystem.components.AppIcons
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing

@Composable
fun AuthScreenScaffold(
    title: String,
    subtitle: String,
    onBack: (() -> Unit)?,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // The outer Box fills the screen and paints the background, so the color covers the whole
    // screen even when the form is shorter than it.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(AppColors.background),
        contentAlignment = Alignment.TopStart
    ) {
        // The whole stack scrolls, header included, so a tall form on a small screen stays
        // reachable. Padding is horizontal only, so the top and bottom spacing comes from
        // BackBar's height and the spacers.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = AppSpacing.standard),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // BackBar is always laid out at its fixed height, even without a back action. The
            // header therefore sits at the same vertical position on every auth screen.
            BackBar(onBack = onBack)
            Spacer(modifier = Modifier.height(AppSpacing.large))
            BrandHeader(title = title, subtitle = subtitle)
            Spacer(modifier = Modifier.height(AppSpacing.large))
            // Caller content is wrapped in this AppCard with large padding and a large corner
            // radius, so the content lambda only has to supply the inner fields.
            AppCard(padding = AppSpacing.large, cornerRadius = AppSpacing.cornerRadiusLarge) {
                content()
            }
            // This trailing spacer leaves room below the card when the column is scrolled to its
            // end.
            Spacer(modifier = Modifier.height(AppSpacing.large))
        }
    }
}

@Composable
private fun BackBar(onBack: (() -> Unit)?) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(AppSpacing.buttonHeightMedium),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null onBack hides only the icon. The empty row still takes up its height.
        if (onBack != null) {
            Icon(
                imageVector = AppIcons.back,
                contentDescription = "Back",
                modifier = Modifier
                    .size(AppSpacing.iconLarge)
                    .clip(RoundedCornerShape(AppSpacing.cornerRadiusSmall))
                    .clickable(onClick = onBack),
                tint = AppColors.textPrimary
            )
        }
    }
}

@Composable
private fun BrandHeader(title: String, subtitle: String) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.small),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .size(AppSpacing.iconHero)
                .clip(RoundedCornerShape(AppSpacing.cornerRadiusXLarge))
                .background(AppColors.primaryBlue.copy(alpha = 0.1f)),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = AppIcons.person,
                contentDescription = null,
                modifier = Modifier.size(AppSpacing.iconLarge),
                tint = AppColors.primaryBlue
            )
        }
        Text(
            text = title,
            color = AppColors.textPrimary,
            style = AppTypography.title1
        )
        Text(
            text = subtitle,
            color = AppColors.textSecondary,
            style = AppTypography.body
        )
    }
}

/**
 * Shows the message in error red next to a warning icon, on a 10% alpha red background with small
 * rounded corners.
 */
@Composable
fun AuthErrorBanner(message: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AppSpacing.cornerRadiusSmall))
            .background(AppColors.errorRed.copy(alpha = 0.1f))
            .padding(AppSpacing.medium),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.small),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = AppIcons.warning,
            contentDescription = null,
            modifier = Modifier.size(AppSpacing.iconSmall),
            tint = AppColors.errorRed
        )
        Text(
            text = message,
            color = AppColors.errorRed,
            style = AppTypography.caption1
        )
    }
}

/**
 * Uses the same caption1 style as the error banner, but in the secondary text color instead of
 * red.
 */
@Composable
fun AuthFieldLabel(text: String) {
    Text(
        text = text,
        color = AppColors.textSecondary,
        style = AppTypography.caption1
    )
}
