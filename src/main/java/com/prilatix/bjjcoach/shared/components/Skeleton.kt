package com.prilatix.bjjcoach.shared.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing

// Loading placeholders drawn in tertiaryBackground where content will appear.

/**
 * Rounded bar of [height]. Without a [width] it fills the width it is given.
 */
@Composable
fun SkeletonRect(
    modifier: Modifier = Modifier,
    width: Dp? = null,
    height: Dp,
    cornerRadius: Dp = AppSpacing.cornerRadiusSmall,
) {
    Box(
        modifier = modifier
            .then(if (width != null) Modifier.width(width) else Modifier.fillMaxWidth())
            .height(height)
            .clip(RoundedCornerShape(cornerRadius))
            .background(AppColors.tertiaryBackground),
    )
}

/**
 * Circle of [size], e.g. in place of an avatar.
 */
@Composable
fun SkeletonCircle(
    size: Dp,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(AppColors.tertiaryBackground),
    )
}

/**
 * [lines] text-high bars; the last of several is shorter, like the end of a paragraph.
 */
@Composable
fun SkeletonText(
    lines: Int,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(AppSpacing.small),
    ) {
        repeat(lines) { index ->
            val isShortLine = lines > 1 && index == lines - 1
            SkeletonRect(
                modifier = if (isShortLine) Modifier.fillMaxWidth(0.6f) else Modifier,
                height = 12.dp,
            )
        }
    }
}
