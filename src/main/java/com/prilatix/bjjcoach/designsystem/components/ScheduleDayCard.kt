/*
 * Small calendar building blocks for a schedule screen, all drawn from shared theme colors,
 * typography and spacing tokens. ScheduleDayCard and MonthGridDayCell show a day number above an
 * ActivityDot, whose color encodes the day's activity. WeekDayCard wraps ScheduleDayCard for a
 * week strip, while MonthCalendarWidget and OpenCalendarPill share its 109dp height so they can
 * sit in the same row. Each card applies its clip before its background and any click handler
 * before its padding.
 */
package com.prilatix.bjjcoach.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.features.schedule.DayActivityType
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale

@Composable
fun ScheduleDayCard(
    date: LocalDate,
    isSelected: Boolean,
    activity: DayActivityType,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    showWeekday: Boolean = true,
) {
    // A selected card uses cardBackground, the same color MonthGridDayCell gives today, and an
    // unselected one falls back to secondaryBackground.
    val backgroundColor = if (isSelected) AppColors.cardBackground else AppColors.secondaryBackground
    // Selection also raises the day-number weight from Bold to Black, so a selected day stands out
    // even without the color change.
    val dayNumberStyle =
        AppTypography.calendarDayNumber.copy(
            fontWeight = if (isSelected) FontWeight.Black else FontWeight.Bold,
        )

    // Clipping before background rounds the fill, and adding clickable before padding makes the
    // whole 70x109dp card respond to touch with a clipped ripple; with a null onClick the card is
    // not clickable at all.
    Column(
        modifier =
            modifier
                .size(width = 70.dp, height = 109.dp)
                .clip(RoundedCornerShape(AppSpacing.cornerRadiusLarge))
                .background(backgroundColor)
                .let { baseModifier ->
                    if (onClick != null) baseModifier.clickable(onClick = onClick) else baseModifier
                }.padding(AppSpacing.small),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The short weekday name is cut to three characters before uppercasing, so longer short
        // names in some locales do not overflow the 70dp card. Locale.ROOT keeps the uppercasing
        // free of language-specific case rules.
        if (showWeekday) {
            Text(
                text = date.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.getDefault()).take(3).uppercase(Locale.ROOT),
                style = AppTypography.calendarGridLabel,
                color = AppColors.textTertiary,
            )
        }

        Text(
            text = date.dayOfMonth.toString(),
            style = dayNumberStyle,
            color = AppColors.textPrimary,
        )

        // Arrangement.SpaceBetween keeps the dot at the bottom edge and the label at the top, with
        // the number between them; if the weekday is hidden, only the number and the dot are
        // spread apart.
        ActivityDot(activity = activity)
    }
}

@Composable
fun ActivityDot(
    activity: DayActivityType,
    modifier: Modifier = Modifier,
) {
    // The when has no else branch, so any new DayActivityType value fails to compile until it is
    // given a color here. A day with None gets the divider color, so its dot stays visible but
    // muted.
    val color =
        when (activity) {
            DayActivityType.Competition -> AppColors.scheduleCompetition
            DayActivityType.Event -> AppColors.scheduleEvent
            DayActivityType.Training -> AppColors.scheduleTraining
            DayActivityType.None -> AppColors.divider
        }

    // The 8dp box is clipped with the pill radius before it is filled, which gives the dot its
    // rounded shape.
    Box(
        modifier =
            modifier
                .size(8.dp)
                .clip(RoundedCornerShape(AppSpacing.cornerRadiusPill))
                .background(color),
    )
}

@Composable
fun MonthCalendarWidget(
    date: LocalDate,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
) {
    // There is no horizontal alignment here, so all three labels sit at the start edge, unlike the
    // centered day cards. The card is also 18dp wider than ScheduleDayCard.
    Column(
        modifier =
            modifier
                .size(width = 88.dp, height = 109.dp)
                .clip(RoundedCornerShape(AppSpacing.cornerRadiusLarge))
                .background(AppColors.calendarWidgetBackground)
                .let { baseModifier ->
                    if (onClick != null) baseModifier.clickable(onClick = onClick) else baseModifier
                }.padding(AppSpacing.small),
        verticalArrangement = Arrangement.SpaceBetween,
    ) {
        // The month name is not cut to three characters, so its length depends on the locale's
        // short form.
        Text(
            text = date.month.getDisplayName(TextStyle.SHORT, Locale.getDefault()).uppercase(Locale.ROOT),
            style = AppTypography.calendarGridLabel,
            color = AppColors.textInverse,
        )
        Text(
            text = date.dayOfMonth.toString(),
            style = AppTypography.calendarDayNumber,
            color = AppColors.textInverse,
        )
        // Unlike ScheduleDayCard, this weekday label is not shortened with take(3).
        Text(
            text = date.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.getDefault()).uppercase(Locale.ROOT),
            style = AppTypography.calendarGridLabel,
            color = AppColors.textInverse,
        )
    }
}

@Composable
fun OpenCalendarPill(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // This pill is always clickable. Its icon carries a content description because it has no
    // visible text.
    Box(
        modifier =
            modifier
                .size(width = 70.dp, height = 109.dp)
                .clip(RoundedCornerShape(AppSpacing.cornerRadiusLarge))
                .background(AppColors.tertiaryBackground)
                .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = AppIcons.calendar,
            contentDescription = "Open calendar",
            modifier = Modifier.size(AppSpacing.iconMedium),
            tint = AppColors.textSecondary,
        )
    }
}

@Composable
fun MonthGridDayCell(
    date: LocalDate,
    isToday: Boolean,
    activity: DayActivityType,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isSelected: Boolean = false,
    isCurrentMonth: Boolean = true,
) {
    val numberStyle =
        AppTypography.calendarDayNumber.copy(
            fontWeight = if (isToday) FontWeight.Black else FontWeight.Bold,
        )
    // isToday is checked first, so a day that is both today and selected gets cardBackground, not
    // secondaryBackground. Only days that are neither today nor selected are transparent.
    val backgroundColor =
        when {
            isToday -> AppColors.cardBackground
            isSelected -> AppColors.secondaryBackground
            else -> Color.Transparent
        }

    Column(
        modifier =
            modifier
                .size(width = 40.dp, height = 56.dp)
                .clip(RoundedCornerShape(AppSpacing.cornerRadiusMedium))
                .background(backgroundColor)
                .clickable(onClick = onClick)
                .padding(horizontal = 4.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The color follows isCurrentMonth, so days padding the grid from the neighbouring months
        // are tertiary-colored, while the bold weight in numberStyle follows isToday.
        Text(
            text = date.dayOfMonth.toString(),
            style = numberStyle,
            color = if (isCurrentMonth) AppColors.textPrimary else AppColors.textTertiary,
        )
        ActivityDot(activity = activity)
    }
}

enum class WeekDayCardSize { Regular, Dense }

/**
 * Day card of the week strip: a [ScheduleDayCard] highlighted on today. Dense narrows it to 56dp
 * (the outer width wins over the card's own 70dp); the height stays 109dp, so it lines up with
 * MonthCalendarWidget and OpenCalendarPill.
 */
@Composable
fun WeekDayCard(
    date: LocalDate,
    onClick: () -> Unit,
    activityType: DayActivityType,
    isToday: Boolean,
    modifier: Modifier = Modifier,
    size: WeekDayCardSize = WeekDayCardSize.Regular,
) {
    // Selection is driven by isToday, so the week strip always highlights today, whatever the user
    // picked. showWeekday keeps its default, so every card in the strip shows its weekday label.
    ScheduleDayCard(
        date = date,
        isSelected = isToday,
        activity = activityType,
        modifier = if (size == WeekDayCardSize.Dense) modifier.width(56.dp) else modifier,
        onClick = onClick,
    )
}
