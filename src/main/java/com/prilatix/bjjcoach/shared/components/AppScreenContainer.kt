package com.prilatix.bjjcoach.shared.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing

/**
 * Root container of a tab's root screen: fills the space the shell gives it, paints the screen
 * background and applies the horizontal screen padding.
 *
 * It does not scroll. The content is usually a LazyColumn, which needs the bounded height this
 * container passes on.
 */
@Composable
fun AppScreenContainer(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Background before padding, so the padded strip at the edges is painted too.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(AppColors.background)
            .padding(horizontal = AppSpacing.screenHorizontalPadding),
    ) {
        content()
    }
}
