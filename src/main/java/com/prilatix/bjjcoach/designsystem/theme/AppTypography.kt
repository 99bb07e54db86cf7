package com.prilatix.bjjcoach.designsystem.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * Text styles of the design system, on an iOS-like scale in the default font family. The styles
 * are plain values, so they can be read and copied outside composition.
 */
object AppTypography {
    val largeTitle = style(34.sp, FontWeight.Bold, 41.sp)
    val display = style(34.sp, FontWeight.Bold, 41.sp)
    val title = style(28.sp, FontWeight.Bold, 34.sp)
    val title1 = style(28.sp, FontWeight.Bold, 34.sp)
    val title2 = style(22.sp, FontWeight.Bold, 28.sp)
    val title3 = style(20.sp, FontWeight.SemiBold, 25.sp)

    val heading1 = style(28.sp, FontWeight.Bold, 34.sp)
    val heading2 = style(22.sp, FontWeight.Bold, 28.sp)
    val heading3 = style(20.sp, FontWeight.SemiBold, 25.sp)
    val sectionHeader = style(17.sp, FontWeight.SemiBold, 22.sp)

    val bodyLargeRegular = style(17.sp, FontWeight.Normal, 22.sp)
    val bodyLargeMedium = style(17.sp, FontWeight.Medium, 22.sp)
    val bodyLargeBold = style(17.sp, FontWeight.Bold, 22.sp)
    val body = style(17.sp, FontWeight.Normal, 22.sp)
    val bodyRegular = style(15.sp, FontWeight.Normal, 20.sp)
    val bodyMedium = style(15.sp, FontWeight.Medium, 20.sp)
    val bodySemibold = style(15.sp, FontWeight.SemiBold, 20.sp)
    val callout = style(16.sp, FontWeight.Normal, 21.sp)
    val subheadline = style(15.sp, FontWeight.Normal, 20.sp)
    val subheadlineMedium = style(15.sp, FontWeight.Medium, 20.sp)
    val footnote = style(13.sp, FontWeight.Normal, 18.sp)
    val footnoteMedium = style(13.sp, FontWeight.Medium, 18.sp)
    val caption = style(12.sp, FontWeight.Normal, 16.sp)
    val caption1 = style(12.sp, FontWeight.Normal, 16.sp)
    val caption2 = style(11.sp, FontWeight.Normal, 13.sp)
    val formLabel = style(13.sp, FontWeight.Medium, 18.sp)

    val buttonText = style(17.sp, FontWeight.SemiBold, 22.sp)
    val smallButton = style(14.sp, FontWeight.Medium, 18.sp)
    val pillText = style(13.sp, FontWeight.Medium, 18.sp)
    val tabLabel = style(11.sp, FontWeight.Medium, 13.sp)
    val timeLabel = style(13.sp, FontWeight.SemiBold, 18.sp)

    /** Day numbers on the calendar cards. Callers re-weight it to Bold or Black. */
    val calendarDayNumber = style(24.sp, FontWeight.Bold, 28.sp)

    /** Tiny uppercase weekday and month labels on the calendar cards. */
    val calendarGridLabel = style(11.sp, FontWeight.SemiBold, 13.sp).copy(letterSpacing = 0.5.sp)

    val statValue = style(28.sp, FontWeight.Bold, 34.sp)
    val statLabel = style(13.sp, FontWeight.Medium, 18.sp)

    /** AI brand text, in a monospace face like the AI status lines. */
    val aiBrandLabel = style(12.sp, FontWeight.Medium, 16.sp).copy(fontFamily = FontFamily.Monospace)

    // Shorter names, used by the member detail screen.
    val h3 = heading3
    val small = footnote

    /** The same scale mapped onto the Material 3 roles, for Material widgets. */
    val material = Typography(
        displayLarge = largeTitle,
        headlineLarge = title1,
        headlineMedium = title2,
        headlineSmall = title3,
        titleLarge = title2,
        titleMedium = bodyLargeBold,
        titleSmall = bodyMedium,
        bodyLarge = body,
        bodyMedium = bodyRegular,
        bodySmall = footnote,
        labelLarge = smallButton,
        labelMedium = caption,
        labelSmall = caption2,
    )

    private fun style(size: TextUnit, weight: FontWeight, lineHeight: TextUnit) = TextStyle(
        fontFamily = FontFamily.Default,
        fontSize = size,
        fontWeight = weight,
        lineHeight = lineHeight,
    )
}
