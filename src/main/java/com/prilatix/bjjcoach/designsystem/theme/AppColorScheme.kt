/*
 * Defines the design system's palette as one immutable value with a property per color role, and
 * builds two instances of it, LightAppColors and DarkAppColors, each filling in the same roles.
 * The current scheme is passed down through LocalAppColorScheme, which falls back to the light
 * palette when nothing provides one. Belt colors are not part of either palette. belt() builds
 * them from the fixed AppBeltPalette hues and constant text colors, so it returns the same values
 * on both schemes, and it stamps the belt's label into the result through copy.
 */
package com.prilatix.bjjcoach.designsystem.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * One full palette of the design system. [AppColors] forwards every color to the scheme provided
 * through [LocalAppColorScheme], so a color added there needs a property here.
 */
data class AppColorScheme(
    val primary: Color,
    val primaryBlue: Color,
    val primaryPurple: Color,
    val primaryButtonBackground: Color,
    val primaryGold: Color,
    val playmakerPurple: Color,
    val infoBlue: Color,
    val successGreen: Color,
    val warningOrange: Color,
    val errorRed: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val textTertiary: Color,
    val textDisabled: Color,
    val textInverse: Color,
    val textOnFrostedSurface: Color,
    val textOnBrand: Color,
    val background: Color,
    val secondaryBackground: Color,
    val tertiaryBackground: Color,
    val cardBackground: Color,
    val secondaryCardBackground: Color,
    val overlay: Color,
    val backgroundError: Color,
    val backgroundSuccess: Color,
    val backgroundWarning: Color,
    val backgroundInfo: Color,
    val divider: Color,
    val border: Color,
    val borderStrong: Color,
    val borderFocus: Color,
    val borderError: Color,
    val actionPrimary: Color,
    val actionPrimaryHover: Color,
    val actionSuccess: Color,
    val actionError: Color,
    val actionAccent: Color,
    val calendarWidgetBackground: Color,
    val aiButtonDark: Color,
    val aiButtonDarkText: Color,
    val chartBlue: Color,
    val chartGreen: Color,
    val chartOrange: Color,
    val chartPurple: Color,
    val chartRed: Color,
    val scheduleTraining: Color,
    val scheduleEvent: Color,
    val scheduleCompetition: Color,
    val scheduleEventBorder: Color,
    val membersBlue: Color,
    val sessionsGreen: Color,
    val incomeOrange: Color,
    val lowStockRed: Color,
    val trainingBlue: Color,
    val competitionOrange: Color,
    val nutritionGreen: Color,
    val techniquesPurple: Color,
) {
    /** Belt colours come from [AppBeltPalette]; the white belt gets dark text and a grey dot. */
    fun belt(level: BeltLevel): BeltColors = when (level) {
        // White is the only belt whose text is not white and whose badge differs from its fill.
        // Its text literal equals AppBeltPalette.black, and its badge literal equals the light
        // scheme's border value.
        BeltLevel.White -> BeltColors(AppBeltPalette.white, Color(0xFF1C1C1E), Color(0xFFD1D1D6))
        // Blue through Black share one pattern: white text, with the badge set to the fill hue, so
        // BeltColors.color returns the same value as background. The when yields an empty name and
        // zero stripes, and the trailing copy fills in only displayName; for example, Blue gives
        // displayName "Blue" and stripes 0.
        BeltLevel.Blue -> BeltColors(AppBeltPalette.blue, Color.White, AppBeltPalette.blue)
        BeltLevel.Purple -> BeltColors(AppBeltPalette.purple, Color.White, AppBeltPalette.purple)
        BeltLevel.Brown -> BeltColors(AppBeltPalette.brown, Color.White, AppBeltPalette.brown)
        BeltLevel.Black -> BeltColors(AppBeltPalette.black, Color.White, AppBeltPalette.black)
    }.copy(displayName = level.label)
}

/** Colors of one belt: avatar or pill fill, the text drawn on it, and the small belt dot. */
data class BeltColors(
    val background: Color,
    val text: Color,
    val badge: Color,
    /** The belt's name, and its stripes (no member data holds stripes yet, so 0). */
    val displayName: String = "",
    val stripes: Int = 0,
) {
    /** The belt's hue as drawn on a card (the dot colour). */
    val color: Color get() = badge
}

/** Raw belt hues, the same in both themes. */
object AppBeltPalette {
    /**
     * belt() reads these hues directly and never consults the light or dark scheme, so a change
     * here shows in both themes. The black value is the same literal as the white belt's text and
     * several light roles such as textOnFrostedSurface and aiButtonDark.
     */
    val white = Color(0xFFF5F5F5)
    val blue = Color(0xFF1E5BC6)
    val purple = Color(0xFF6B3FA0)
    val brown = Color(0xFF7B4A2A)
    val black = Color(0xFF1C1C1E)
}

/**
 * Several light roles hold the same literal without sharing it: primary, primaryBlue,
 * primaryButtonBackground, borderFocus, actionPrimary, chartBlue, scheduleTraining, membersBlue
 * and trainingBlue must each be edited to stay in step. Only two values here have an alpha byte
 * other than 0xFF: overlay at 0x66, and scheduleEventBorder, which repeats scheduleEvent's color
 * at alpha 0x66.
 */
val LightAppColors = AppColorScheme(
    primary = Color(0xFF007AFF),
    primaryBlue = Color(0xFF007AFF),
    primaryPurple = Color(0xFF5856D6),
    primaryButtonBackground = Color(0xFF007AFF),
    primaryGold = Color(0xFFD4A017),
    playmakerPurple = Color(0xFF7B61FF),
    infoBlue = Color(0xFF32ADE6),
    successGreen = Color(0xFF34C759),
    warningOrange = Color(0xFFFF9500),
    errorRed = Color(0xFFFF3B30),
    textPrimary = Color(0xFF000000),
    textSecondary = Color(0xFF3C3C43),
    textTertiary = Color(0xFF8E8E93),
    textDisabled = Color(0xFFC7C7CC),
    textInverse = Color(0xFFFFFFFF),
    textOnFrostedSurface = Color(0xFF1C1C1E),
    textOnBrand = Color(0xFFFFFFFF),
    background = Color(0xFFFFFFFF),
    secondaryBackground = Color(0xFFF2F2F7),
    tertiaryBackground = Color(0xFFE5E5EA),
    cardBackground = Color(0xFFFFFFFF),
    secondaryCardBackground = Color(0xFFF9F9FB),
    overlay = Color(0x66000000),
    backgroundError = Color(0xFFFFEBEA),
    backgroundSuccess = Color(0xFFE8F8EC),
    backgroundWarning = Color(0xFFFFF4E5),
    backgroundInfo = Color(0xFFE5F1FF),
    divider = Color(0xFFE5E5EA),
    border = Color(0xFFD1D1D6),
    borderStrong = Color(0xFFAEAEB2),
    borderFocus = Color(0xFF007AFF),
    borderError = Color(0xFFFF3B30),
    actionPrimary = Color(0xFF007AFF),
    actionPrimaryHover = Color(0xFF0062CC),
    actionSuccess = Color(0xFF34C759),
    actionError = Color(0xFFFF3B30),
    actionAccent = Color(0xFFAF52DE),
    calendarWidgetBackground = Color(0xFF1C1C1E),
    aiButtonDark = Color(0xFF1C1C1E),
    aiButtonDarkText = Color(0xFFFFFFFF),
    chartBlue = Color(0xFF007AFF),
    chartGreen = Color(0xFF34C759),
    chartOrange = Color(0xFFFF9500),
    chartPurple = Color(0xFFAF52DE),
    chartRed = Color(0xFFFF3B30),
    scheduleTraining = Color(0xFF007AFF),
    scheduleEvent = Color(0xFFAF52DE),
    scheduleCompetition = Color(0xFFFF9500),
    scheduleEventBorder = Color(0x66AF52DE),
    membersBlue = Color(0xFF007AFF),
    sessionsGreen = Color(0xFF34C759),
    incomeOrange = Color(0xFFFF9500),
    lowStockRed = Color(0xFFFF3B30),
    trainingBlue = Color(0xFF007AFF),
    competitionOrange = Color(0xFFFF9500),
    nutritionGreen = Color(0xFF34C759),
    techniquesPurple = Color(0xFFAF52DE),
)

/**
 * The scheme has no default arguments, so a role left out here fails to compile rather than
 * falling back to the light value. The dark overlay uses alpha 0x99 instead of 0x66, so it covers
 * more of what lies beneath. scheduleEventBorder again repeats scheduleEvent's color at 0x66.
 * Values that match the light scheme, such as textTertiary and textOnBrand, are repeated here
 * rather than shared.
 */
val DarkAppColors = AppColorScheme(
    primary = Color(0xFF0A84FF),
    primaryBlue = Color(0xFF0A84FF),
    primaryPurple = Color(0xFF5E5CE6),
    primaryButtonBackground = Color(0xFF0A84FF),
    primaryGold = Color(0xFFE6B422),
    playmakerPurple = Color(0xFF9A86FF),
    infoBlue = Color(0xFF64D2FF),
    successGreen = Color(0xFF30D158),
    warningOrange = Color(0xFFFF9F0A),
    errorRed = Color(0xFFFF453A),
    textPrimary = Color(0xFFFFFFFF),
    textSecondary = Color(0xFFEBEBF5),
    textTertiary = Color(0xFF8E8E93),
    textDisabled = Color(0xFF48484A),
    textInverse = Color(0xFF000000),
    textOnFrostedSurface = Color(0xFFFFFFFF),
    textOnBrand = Color(0xFFFFFFFF),
    background = Color(0xFF000000),
    secondaryBackground = Color(0xFF1C1C1E),
    tertiaryBackground = Color(0xFF2C2C2E),
    cardBackground = Color(0xFF1C1C1E),
    secondaryCardBackground = Color(0xFF2C2C2E),
    overlay = Color(0x99000000),
    backgroundError = Color(0xFF3A1A18),
    backgroundSuccess = Color(0xFF15301C),
    backgroundWarning = Color(0xFF3A2A10),
    backgroundInfo = Color(0xFF10243A),
    divider = Color(0xFF38383A),
    border = Color(0xFF3A3A3C),
    borderStrong = Color(0xFF636366),
    borderFocus = Color(0xFF0A84FF),
    borderError = Color(0xFFFF453A),
    actionPrimary = Color(0xFF0A84FF),
    actionPrimaryHover = Color(0xFF409CFF),
    actionSuccess = Color(0xFF30D158),
    actionError = Color(0xFFFF453A),
    actionAccent = Color(0xFFBF5AF2),
    calendarWidgetBackground = Color(0xFFF2F2F7),
    aiButtonDark = Color(0xFF3A3A3C),
    aiButtonDarkText = Color(0xFFFFFFFF),
    chartBlue = Color(0xFF0A84FF),
    chartGreen = Color(0xFF30D158),
    chartOrange = Color(0xFFFF9F0A),
    chartPurple = Color(0xFFBF5AF2),
    chartRed = Color(0xFFFF453A),
    scheduleTraining = Color(0xFF0A84FF),
    scheduleEvent = Color(0xFFBF5AF2),
    scheduleCompetition = Color(0xFFFF9F0A),
    scheduleEventBorder = Color(0x66BF5AF2),
    membersBlue = Color(0xFF0A84FF),
    sessionsGreen = Color(0xFF30D158),
    incomeOrange = Color(0xFFFF9F0A),
    lowStockRed = Color(0xFFFF453A),
    trainingBlue = Color(0xFF0A84FF),
    competitionOrange = Color(0xFFFF9F0A),
    nutritionGreen = Color(0xFF30D158),
    techniquesPurple = Color(0xFFBF5AF2),
)

/** The current palette. The default keeps [AppColors] readable outside [PrilatixCoachTheme]. */
val LocalAppColorScheme = staticCompositionLocalOf { LightAppColors }
