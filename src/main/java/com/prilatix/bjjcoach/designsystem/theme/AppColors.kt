/*
 * Exposes each color of the app's scheme as a read-only property of one object, so UI code writes
 * AppColors.textPrimary instead of reading the composition local itself. Each composable getter
 * looks up LocalAppColorScheme.current on every read and returns the matching field, and belt
 * forwards its level to the scheme's own lookup. The object stores no colors, so the values depend
 * on the scheme provided above the caller, and they can only be read during composition.
 */
package com.prilatix.bjjcoach.designsystem.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Resolves colors from the current [LocalAppColorScheme].
 */
object AppColors {
    val primary: Color
        /**
         * The getter reads the local on each access instead of caching it, so a screen under a
         * different scheme provider gets that provider's value, and a swapped scheme reaches
         * callers when they recompose.
         */
        @Composable get() = LocalAppColorScheme.current.primary

    val primaryBlue: Color
        @Composable get() = LocalAppColorScheme.current.primaryBlue

    val primaryPurple: Color
        @Composable get() = LocalAppColorScheme.current.primaryPurple

    /**
     * This is a separate scheme field, not an alias of primary, so a scheme may give button fills
     * their own color.
     */
    val primaryButtonBackground: Color
        @Composable get() = LocalAppColorScheme.current.primaryButtonBackground

    val primaryGold: Color
        @Composable get() = LocalAppColorScheme.current.primaryGold

    val playmakerPurple: Color
        @Composable get() = LocalAppColorScheme.current.playmakerPurple

    val infoBlue: Color
        @Composable get() = LocalAppColorScheme.current.infoBlue

    val successGreen: Color
        @Composable get() = LocalAppColorScheme.current.successGreen

    val warningOrange: Color
        @Composable get() = LocalAppColorScheme.current.warningOrange

    val errorRed: Color
        @Composable get() = LocalAppColorScheme.current.errorRed

    /**
     * The text colors start here and, like every getter in this object, pass straight through; a
     * new color needs both a field on the scheme type and a getter here, or this object will not
     * compile.
     */
    val textPrimary: Color
        @Composable get() = LocalAppColorScheme.current.textPrimary

    val textSecondary: Color
        @Composable get() = LocalAppColorScheme.current.textSecondary

    val textTertiary: Color
        @Composable get() = LocalAppColorScheme.current.textTertiary

    val textDisabled: Color
        @Composable get() = LocalAppColorScheme.current.textDisabled

    val textInverse: Color
        @Composable get() = LocalAppColorScheme.current.textInverse

    val textOnFrostedSurface: Color
        @Composable get() = LocalAppColorScheme.current.textOnFrostedSurface

    val textOnBrand: Color
        @Composable get() = LocalAppColorScheme.current.textOnBrand

    val background: Color
        @Composable get() = LocalAppColorScheme.current.background

    val secondaryBackground: Color
        @Composable get() = LocalAppColorScheme.current.secondaryBackground

    val tertiaryBackground: Color
        @Composable get() = LocalAppColorScheme.current.tertiaryBackground

    val cardBackground: Color
        @Composable get() = LocalAppColorScheme.current.cardBackground

    val secondaryCardBackground: Color
        @Composable get() = LocalAppColorScheme.current.secondaryCardBackground

    val overlay: Color
        @Composable get() = LocalAppColorScheme.current.overlay

    /**
     * Nothing ties the status backgrounds to errorRed, successGreen and the other status colors;
     * each getter reads its own field.
     */
    val backgroundError: Color
        @Composable get() = LocalAppColorScheme.current.backgroundError

    val backgroundSuccess: Color
        @Composable get() = LocalAppColorScheme.current.backgroundSuccess

    val backgroundWarning: Color
        @Composable get() = LocalAppColorScheme.current.backgroundWarning

    val backgroundInfo: Color
        @Composable get() = LocalAppColorScheme.current.backgroundInfo

    val divider: Color
        @Composable get() = LocalAppColorScheme.current.divider

    val border: Color
        @Composable get() = LocalAppColorScheme.current.border

    val borderStrong: Color
        @Composable get() = LocalAppColorScheme.current.borderStrong

    val borderFocus: Color
        @Composable get() = LocalAppColorScheme.current.borderFocus

    val borderError: Color
        @Composable get() = LocalAppColorScheme.current.borderError

    val actionPrimary: Color
        @Composable get() = LocalAppColorScheme.current.actionPrimary

    /**
     * The hover color is read from the scheme as a fixed value and not derived from actionPrimary,
     * so changing one leaves the other as it is.
     */
    val actionPrimaryHover: Color
        @Composable get() = LocalAppColorScheme.current.actionPrimaryHover

    val actionSuccess: Color
        @Composable get() = LocalAppColorScheme.current.actionSuccess

    val actionError: Color
        @Composable get() = LocalAppColorScheme.current.actionError

    val actionAccent: Color
        @Composable get() = LocalAppColorScheme.current.actionAccent

    // ========== EXTENDED PALETTE ==========

    val calendarWidgetBackground: Color
        /**
         * Section headings only group the getters; these extended colors come from the same scheme
         * instance as the core ones, so they follow the same provider.
         */
        @Composable get() = LocalAppColorScheme.current.calendarWidgetBackground

    val aiButtonDark: Color
        @Composable get() = LocalAppColorScheme.current.aiButtonDark

    val aiButtonDarkText: Color
        @Composable get() = LocalAppColorScheme.current.aiButtonDarkText

    val chartBlue: Color
        @Composable get() = LocalAppColorScheme.current.chartBlue

    val chartGreen: Color
        @Composable get() = LocalAppColorScheme.current.chartGreen

    val chartOrange: Color
        @Composable get() = LocalAppColorScheme.current.chartOrange

    val chartPurple: Color
        @Composable get() = LocalAppColorScheme.current.chartPurple

    val chartRed: Color
        @Composable get() = LocalAppColorScheme.current.chartRed

    // ========== SCHEDULE COLORS ==========

    val scheduleTraining: Color
        @Composable get() = LocalAppColorScheme.current.scheduleTraining

    val scheduleEvent: Color
        @Composable get() = LocalAppColorScheme.current.scheduleEvent

    val scheduleCompetition: Color
        @Composable get() = LocalAppColorScheme.current.scheduleCompetition

    val scheduleEventBorder: Color
        @Composable get() = LocalAppColorScheme.current.scheduleEventBorder

    // ========== DASHBOARD STAT COLORS ==========

    val membersBlue: Color
        @Composable get() = LocalAppColorScheme.current.membersBlue

    val sessionsGreen: Color
        @Composable get() = LocalAppColorScheme.current.sessionsGreen

    val incomeOrange: Color
        @Composable get() = LocalAppColorScheme.current.incomeOrange

    val lowStockRed: Color
        @Composable get() = LocalAppColorScheme.current.lowStockRed

    // ========== MODULE COLORS ==========

    val trainingBlue: Color
        /**
         * Module colors are separate fields, so trainingBlue matches primaryBlue or infoBlue only
         * if the scheme sets them to the same value.
         */
        @Composable get() = LocalAppColorScheme.current.trainingBlue

    val competitionOrange: Color
        @Composable get() = LocalAppColorScheme.current.competitionOrange

    val nutritionGreen: Color
        @Composable get() = LocalAppColorScheme.current.nutritionGreen

    val techniquesPurple: Color
        @Composable get() = LocalAppColorScheme.current.techniquesPurple

    /**
     * This is a function rather than a property because it takes a level, which it passes
     * unchanged to the scheme, so the mapping from levels to colors lives in the scheme.
     */
    @Composable
    fun belt(level: BeltLevel): BeltColors = LocalAppColorScheme.current.belt(level)
}
