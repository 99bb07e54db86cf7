/*
 * Draws a round initials avatar. The font size is derived from the circle's dp size through the
 * current density, so the initials grow and shrink with the avatar, e.g. the 40dp default gives
 * text 16dp tall. Long strings are cut to one line, not shrunk to fit.
 */
package com.prilatix.bjjcoach.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography

/** Circle of [size] in [backgroundColor] with the initials centred, the font scaled to the size. */
@Composable
fun AvatarView(
    initials: String,
    modifier: Modifier = Modifier,
    size: Dp = 40.dp,
    backgroundColor: Color = AppColors.tertiaryBackground,
    textColor: Color = AppColors.textSecondary,
) {
    // The initials take about 40% of the circle's height, whatever the user's font scale.
    val fontSize = with(LocalDensity.current) { (size * 0.4f).toSp() }
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(backgroundColor),
        contentAlignment = Alignment.Center,
    ) {
        // lineHeight is set equal to fontSize, so no extra line spacing pushes the initials off
        // centre in small circles.
        Text(
            text = initials,
            style = AppTypography.body.copy(fontSize = fontSize, fontWeight = FontWeight.SemiBold, lineHeight = fontSize),
            color = textColor,
            maxLines = 1,
        )
    }
}
