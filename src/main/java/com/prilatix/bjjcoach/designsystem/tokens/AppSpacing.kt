package com.prilatix.bjjcoach.designsystem.tokens

import androidx.compose.ui.unit.dp

/** Spacing, corner, icon and control sizes of the design system. */
object AppSpacing {
    // Spacing scale, smallest to largest.
    val extraSmall = 4.dp
    val small = 8.dp
    val medium = 12.dp
    val standard = 16.dp
    val large = 20.dp
    val extraLarge = 24.dp
    val xxLarge = 32.dp
    val huge = 48.dp

    // Layout.
    val screenHorizontalPadding = 16.dp
    val shellHorizontalPadding = 16.dp
    val sectionSpacing = 24.dp
    val contentSpacing = 12.dp
    val sheetBottomPadding = 32.dp
    val chipVerticalPadding = 6.dp

    /** Height of the overlay bottom bar (action bar + tab bar + their paddings), kept clear below content. */
    val bottomNavClearance = 150.dp

    // Corners. The pill radius is larger than any chip, so it always gives a capsule.
    val cornerRadiusSmall = 8.dp
    val cornerRadiusMedium = 12.dp
    val cornerRadiusLarge = 16.dp
    val cornerRadiusXLarge = 20.dp
    val cornerRadiusXXLarge = 24.dp
    val cornerRadiusSheet = 28.dp
    val cornerRadiusPill = 100.dp
    val bottomNavCornerRadius = 28.dp

    // Lines.
    val dividerHeight = 1.dp
    val borderWidth = 1.dp

    // Icons. iconHero is also the width of the sheet toolbar's "Save" slot.
    val iconSmall = 16.dp
    val iconMedium = 24.dp
    val iconLarge = 32.dp
    val iconXLarge = 48.dp
    val iconHero = 80.dp

    // Controls.
    val buttonHeightMedium = 48.dp
    val tabButtonWidth = 76.dp
    val tabButtonHeight = 48.dp
    val merchButtonSize = 56.dp
    val aiButtonSize = 44.dp
    val contextIconSize = 32.dp
    val topBarIconSize = 40.dp
}
