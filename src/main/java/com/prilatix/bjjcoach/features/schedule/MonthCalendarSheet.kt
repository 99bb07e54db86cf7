/*
 * Shows a month calendar in a modal bottom sheet where the user can page between months and pick a
 * day. MonthCalendarSheet holds the displayed month as state. The header changes that month
 * through its previous and next callbacks, and the grid rebuilds its 42 dates from it. The grid
 * asks the caller's activityType for every shown date, and a tap reports the date and then closes
 * the sheet.
 */
package com.prilatix.bjjcoach.features.schedule

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import com.prilatix.bjjcoach.designsystem.components.ActivityDot
import com.prilatix.bjjcoach.designsystem.components.AppIcons
import com.prilatix.bjjcoach.designsystem.components.MonthGridDayCell
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.shared.components.AppModalBottomSheet

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.TextStyle
import java.time.temporal.TemporalAdjusters
import java.util.Locale

/**
 * activityType is called once for each of the 42 grid dates every time the grid composes. When
 * onDayClick keeps its empty default, a tap only dismisses the sheet.
 */
@Composable
fun MonthCalendarSheet(
    initialMonth: LocalDate,
    activityType: (LocalDate) -> DayActivityType,
    onDismiss: () -> Unit,
    onDayClick: (LocalDate) -> Unit = {},
    today: LocalDate = LocalDate.now()
) {
    // remember has no keys, so the month comes from initialMonth only on first composition and a
    // later initialMonth is ignored while the sheet stays composed. YearMonth drops the day, so
    // any date within a month gives the same start.
    var currentMonth by remember { mutableStateOf(YearMonth.from(initialMonth)) }

    AppModalBottomSheet(onDismiss = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = AppSpacing.standard, vertical = AppSpacing.large),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.standard),
            horizontalAlignment = Alignment.Start
        ) {
            MonthSheetHeader(
                month = currentMonth,
                onPrevious = { currentMonth = currentMonth.minusMonths(1) },
                onNext = { currentMonth = currentMonth.plusMonths(1) }
            )
            WeekdayHeaderRow()
            // The wrapper reports the date before calling onDismiss, so the caller receives the
            // choice before the sheet closes.
            MonthGrid(
                month = currentMonth,
                today = today,
                activityType = activityType,
                onDayClick = {
                    onDayClick(it)
                    onDismiss()
                }
            )
            LegendRow()
        }
    }
}

@Composable
private fun MonthSheetHeader(
    month: YearMonth,
    onPrevious: () -> Unit,
    onNext: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The default locale's full month name is followed by the year, so 2024-03 reads "March
        // 2024" in English. The weight gives the title whatever width the two buttons leave.
        Text(
            text = "${month.month.getDisplayName(TextStyle.FULL, Locale.getDefault())} ${month.year}",
            modifier = Modifier.weight(1f),
            style = AppTypography.heading3,
            color = AppColors.textPrimary
        )
        // Both buttons get the same right chevron, and isPrevious alone decides the flip and the
        // spoken label.
        ChevronButton(icon = AppIcons.chevronRight, isPrevious = true, onClick = onPrevious)
        ChevronButton(icon = AppIcons.chevronRight, isPrevious = false, onClick = onNext)
    }
}

@Composable
private fun ChevronButton(
    icon: ImageVector,
    isPrevious: Boolean,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(CircleShape)
            .background(AppColors.secondaryBackground)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        val iconModifier = Modifier.size(AppSpacing.iconSmall)
        Icon(
            imageVector = icon,
            contentDescription = if (isPrevious) "Previous month" else "Next month",
            // The previous arrow reuses the right chevron, flipped
            modifier = if (isPrevious) iconModifier.rotate180() else iconModifier,
            tint = AppColors.textPrimary
        )
    }
}

/**
 * A half turn makes a right-pointing chevron point left.
 */
private fun Modifier.rotate180(): Modifier = rotate(180f)

@Composable
private fun WeekdayHeaderRow() {
    val locale = Locale.getDefault()
    // This is a fixed Monday-first order that matches the grid's Monday start whatever the
    // locale's first day of week is.
    val days = listOf(
        DayOfWeek.MONDAY,
        DayOfWeek.TUESDAY,
        DayOfWeek.WEDNESDAY,
        DayOfWeek.THURSDAY,
        DayOfWeek.FRIDAY,
        DayOfWeek.SATURDAY,
        DayOfWeek.SUNDAY
    )
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        days.forEach { day ->
            Text(
                text = day.getDisplayName(TextStyle.SHORT, locale).take(3).uppercase(Locale.ROOT),
                modifier = Modifier.weight(1f),
                style = AppTypography.calendarGridLabel,
                color = AppColors.textTertiary
            )
        }
    }
}

@Composable
private fun MonthGrid(
    month: YearMonth,
    today: LocalDate,
    activityType: (LocalDate) -> DayActivityType,
    onDayClick: (LocalDate) -> Unit
) {
    val firstOfMonth = month.atDay(1)
    // For example, 1 March 2023 is a Wednesday, so startDate is Monday 27 February and the 42 days
    // run to Sunday 9 April. Six weeks always suffice: the worst case is a 31-day month starting
    // on a Sunday, which needs 6 leading days plus 31, or 37.
    val startDate = firstOfMonth.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
    // Six full weeks starting on the Monday on or before the 1st
    val days = (0L until 42L).map { startDate.plusDays(it) }

    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.fillMaxWidth()
    ) {
        // chunked(7) splits the 42 dates into exactly six rows of seven.
        days.chunked(7).forEach { week ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                week.forEach { date ->
                    val inMonth = YearMonth.from(date) == month
                    MonthGridDayCell(
                        date = date,
                        isCurrentMonth = inMonth,
                        isToday = date == today,
                        activity = activityType(date),
                        onClick = { onDayClick(date) }
                    )
                }
            }
        }
    }
}

@Composable
private fun LegendRow() {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.standard),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The legend is fixed and does not depend on which activities occur in the shown month.
        // Each label is literal text passed alongside its type.
        LegendEntry(DayActivityType.Training, "Training")
        LegendEntry(DayActivityType.Event, "Event")
        LegendEntry(DayActivityType.Competition, "Competition")
    }
}

@Composable
private fun LegendEntry(activity: DayActivityType, label: String) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall),
        verticalAlignment = Alignment.CenterVertically
    ) {
        ActivityDot(activity = activity)
        Text(
            text = label,
            style = AppTypography.caption,
            color = AppColors.textSecondary
        )
    }
}
