/*
 * Draws a rounded card with three pulsing dots and, when given, a status caption beneath them.
 * Each dot runs its own endless scale animation, started 200 ms after the dot before it, so the
 * pulse moves from left to right.
 */
package com.prilatix.bjjcoach.features.ai

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.unit.dp

import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing

@Composable
fun AiTypingIndicator(
    status: String? = null,
    modifier: Modifier = Modifier,
) {
    // Clip comes before background so the fill follows the rounded corners, and padding comes last
    // so the dots and caption sit inside the filled card.
    Column(
        modifier =
            modifier
                .clip(RoundedCornerShape(AppSpacing.cornerRadiusMedium))
                .background(AppColors.cardBackground)
                .padding(AppSpacing.standard),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The dots start 0, 200 and 400 ms late. A full grow-and-shrink cycle lasts 1200 ms,
            // so the dots stay out of step for as long as the indicator is shown.
            repeat(3) { idx ->
                val transition = rememberInfiniteTransition(label = "ai-typing-$idx")
                // With Reverse repeat, scale rises from 0.5 to 1.0 over 600 ms and then falls back
                // over the next 600 ms, so it never jumps.
                val scale by transition.animateFloat(
                    initialValue = 0.5f,
                    targetValue = 1.0f,
                    animationSpec =
                        infiniteRepeatable(
                            animation = tween(600, easing = LinearEasing),
                            repeatMode = RepeatMode.Reverse,
                            initialStartOffset = StartOffset(idx * 200),
                        ),
                    label = "scale-$idx",
                )
                // Scale only changes how the dot is drawn, not its layout, so each dot keeps an 8
                // dp slot (drawn between 4 and 8 dp) and the row does not shift while the dots
                // pulse.
                Box(
                    modifier =
                        Modifier
                            .scale(scale)
                            .size(8.dp)
                            .clip(CircleShape)
                            .background(AppColors.textTertiary),
                )
            }
        }

        // A null, empty or whitespace-only status shows no caption and leaves only the dots. After
        // this check, Kotlin treats status as a non-null String when it is passed to Text.
        if (!status.isNullOrBlank()) {
            Text(
                text = status,
                color = AppColors.textTertiary,
                style = AppTypography.caption1,
            )
        }
    }
}
