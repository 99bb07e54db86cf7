package com.prilatix.bjjcoach.shared.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow

import com.prilatix.bjjcoach.designsystem.components.AppIcons
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing

/**
 * A pushed detail screen: [DetailNavigationBar] on top, then the content with the screen padding.
 *
 * The content column does not scroll; callers put a LazyColumn in it.
 */
@Composable
fun DetailScreenLayout(
    title: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(AppColors.background),
    ) {
        DetailNavigationBar(title = title, onBack = onBack)
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = AppSpacing.screenHorizontalPadding),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.medium),
        ) {
            content()
        }
    }
}

/**
 * Navigation bar of a detail screen: a back button, the title, and optional trailing [actions].
 */
@Composable
fun DetailNavigationBar(
    title: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    actions: @Composable RowScope.() -> Unit = {},
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(AppSpacing.tabButtonHeight)
            .padding(horizontal = AppSpacing.small),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.small),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The whole iconLarge circle is the tap target, not just the glyph.
        Box(
            modifier = Modifier
                .size(AppSpacing.iconLarge)
                .clip(CircleShape)
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = AppIcons.back,
                contentDescription = "Back",
                modifier = Modifier.size(AppSpacing.iconSmall),
                tint = AppColors.textPrimary,
            )
        }
        // weight(1f) leaves the actions their natural width and ellipsizes a long title.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            style = AppTypography.bodyLargeBold,
            color = AppColors.textPrimary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        actions()
    }
}
