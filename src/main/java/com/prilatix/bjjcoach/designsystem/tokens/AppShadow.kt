package com.prilatix.bjjcoach.designsystem.tokens

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** A drop shadow: how high the surface floats and how dark its shadow is. */
data class AppShadow(
    val elevation: Dp,
    val alpha: Float,
)

object AppShadows {
    val subtle = AppShadow(elevation = 2.dp, alpha = 0.08f)
    val card = AppShadow(elevation = 4.dp, alpha = 0.10f)
    val elevated = AppShadow(elevation = 8.dp, alpha = 0.14f)
    val lifted = elevated
    val tabBar = AppShadow(elevation = 10.dp, alpha = 0.12f)
    val bottomNav = AppShadow(elevation = 12.dp, alpha = 0.12f)
    val modal = AppShadow(elevation = 16.dp, alpha = 0.18f)
}

/**
 * Draws [shadow] outside the bounds in [shape]. It does not clip, so place it before any clip in
 * the chain, or the clip cuts the shadow off.
 */
fun Modifier.appShadow(shadow: AppShadow, shape: Shape): Modifier = this.shadow(
    elevation = shadow.elevation,
    shape = shape,
    clip = false,
    ambientColor = Color.Black.copy(alpha = shadow.alpha),
    spotColor = Color.Black.copy(alpha = shadow.alpha),
)
