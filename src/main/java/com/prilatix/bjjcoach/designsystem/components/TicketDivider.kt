/*
 * Draws a dashed horizontal line in the theme border color, centered in a 24dp-tall strip that
 * fills the available width.
 */
package com.prilatix.bjjcoach.designsystem.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

import com.prilatix.bjjcoach.designsystem.theme.AppColors

/** Dashed perforation line drawn horizontally across the full width. */
@Composable
fun TicketDivider(modifier: Modifier = Modifier) {
    // Dashes are 18 px on and 12 px off with no phase, so each 30 px cycle starts with a dash.
    val effect = PathEffect.dashPathEffect(floatArrayOf(18f, 12f), 0f)
    val color = AppColors.border
    Canvas(modifier = modifier.fillMaxWidth().height(24.dp)) {
        val centerY = size.height / 2f
        // Inset and stroke width are raw pixels, not dp: on a 400 px canvas the line runs from
        // x=20 to x=380, which is twelve dash cycles.
        drawLine(
            color = color,
            start = Offset(20f, centerY),
            end = Offset(size.width - 20f, centerY),
            strokeWidth = 3f,
            cap = Stroke.DefaultCap,
            pathEffect = effect,
        )
    }
}
