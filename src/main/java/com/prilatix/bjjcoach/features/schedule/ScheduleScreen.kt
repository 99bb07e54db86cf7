/*
 * Renders a weekly schedule screen with a horizontal week strip, a session count header, a body
 * chosen by the load state of the view model's session flow, and a month calendar sheet shown on
 * demand. ScheduleScreen collects the view model's session, week start and event flows and hands
 * them down to the private composables. WeekStrip and MonthCalendarSheet share one day-activity
 * lambda, so both show the same day markers. Picking a day in the sheet calls setWeekStart, and
 * the new week start flows back to rebuild the strip. Tapping a session reports its id through
 * onSelect, and empty slots open the add-session sheet through the sheet controller.
 */
package com.prilatix.bjjcoach.features.schedule

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.prilatix.bjjcoach.core.userMessage
import com.prilatix.bjjcoach.data.model.displayLabel
import com.prilatix.bjjcoach.data.model.TrainingSession
import com.prilatix.bjjcoach.designsystem.components.AppIcons
import com.prilatix.bjjcoach.designsystem.components.MonthCalendarWidget
import com.prilatix.bjjcoach.designsystem.components.OpenCalendarPill
import com.prilatix.bjjcoach.designsystem.components.WeekDayCard
import com.prilatix.bjjcoach.designsystem.components.WeekDayCardSize
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppShadows
import com.prilatix.bjjcoach.designsystem.tokens.appShadow
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.features.shell.LocalSheetController
import com.prilatix.bjjcoach.shared.UiState
import com.prilatix.bjjcoach.shared.components.AppScreenContainer
import com.prilatix.bjjcoach.shared.components.ErrorView
import com.prilatix.bjjcoach.shared.components.SkeletonRect

import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * Owns the screen's state and wires its callbacks. The default onSelect does nothing, so session
 * taps have no effect unless the caller passes a handler.
 */
@Composable
fun ScheduleScreen(
    modifier: Modifier = Modifier,
    viewModel: ScheduleViewModel,
    onSelect: (String) -> Unit = {},
) {
    // The sheet controller is supplied by an enclosing composable through LocalSheetController. It
    // is used here only to open the add-session sheet from the two empty states.
    val controller = LocalSheetController.current
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so the
    // sessions, week and events values pause in the background.
    val state by viewModel.sessions.collectAsStateWithLifecycle()
    val week by viewModel.weekStart.collectAsStateWithLifecycle()
    val events by viewModel.events.collectAsStateWithLifecycle()
    // Because this is a plain remember and not rememberSaveable, the open sheet closes again after
    // a configuration change.
    var showCalendar by remember { mutableStateOf(false) }
    // Recreated whenever events or sessions change so day markers refresh.
    val dayActivity = remember(events, state) { { date: LocalDate -> viewModel.activityType(date) } }

    AppScreenContainer(modifier = modifier) {
        // The 180 dp bottom padding adds scrollable space after the last item.
        LazyColumn(
            contentPadding = PaddingValues(
                top = AppSpacing.standard,
                bottom = 180.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.standard),
        ) {
            // The week strip is the first item in every state, so it stays visible during loading
            // and after an error.
            item {
                WeekStrip(week, dayActivity, onOpenCalendar = { showCalendar = true })
            }
            // Binding state to s lets the Error and Success branches smart-cast and read error and
            // data.
            when (val s = state) {
                UiState.Loading -> {
                    item {
                        // While loading, a count of 0 is shown, which the header formats as "00".
                        TotalSessionsHeader(count = 0)
                    }
                    item {
                        ScheduleWeekSkeleton()
                    }
                }
                UiState.Empty -> {
                    item {
                        TotalSessionsHeader(count = 0)
                    }
                    item {
                        EmptyTimeSlots(onAdd = controller::openAddSession)
                    }
                }
                is UiState.Error -> item {
                    ErrorView(
                        "Couldn't load schedule",
                        message = userMessage(s.error),
                        onRetry = viewModel::retry,
                    )
                }
                is UiState.Success -> {
                    item {
                        // The count is the size of the loaded list, so three sessions show as
                        // "03".
                        TotalSessionsHeader(count = s.data.size)
                    }
                    // A successful but empty list falls back to the same placeholder slots as the
                    // Empty state.
                    if (s.data.isEmpty()) {
                        item { EmptyTimeSlots(onAdd = controller::openAddSession) }
                    } else {
                        // Keying rows by session id keeps each row's state tied to its session
                        // across updates. The ids must be unique within the list, because lazy
                        // lists reject duplicate keys.
                        items(s.data, key = { it.id }) { session ->
                            SessionTimelineRow(
                                session = session,
                                onDetails = { onSelect(session.id) },
                            )
                        }
                    }
                }
            }
        }
    }

    // The sheet is in composition only while showCalendar is true. It opens on the month of the
    // current week start, and picking a day moves the week start through the view model.
    if (showCalendar) {
        MonthCalendarSheet(
            initialMonth = week,
            activityType = dayActivity,
            onDismiss = { showCalendar = false },
            onDayClick = viewModel::setWeekStart,
        )
    }
}

// WEEK STRIP — month widget leads, then seven days from the week start, then the calendar pill.
@Composable
private fun WeekStrip(
    selected: LocalDate,
    dayActivity: (LocalDate) -> DayActivityType,
    onOpenCalendar: () -> Unit,
) {
    // Today is computed once when the strip enters composition and is reused on later
    // recompositions to mark the matching card.
    val today = remember { LocalDate.now() }

    LazyRow(
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.small),
    ) {
        item {
            MonthCalendarWidget(date = selected)
        }

        // Offsets 0 through 6 give the start day and the six days after it. Each card is keyed by
        // its epoch day, which is unique among these seven days.
        items(
            (0L until 7L).map { selected.plusDays(it) },
            key = { it.toEpochDay() },
        ) { date ->
            WeekDayCard(
                date = date,
                onClick = { },
                activityType = dayActivity.invoke(date),
                isToday = date == today,
                size = WeekDayCardSize.Dense,
            )
        }

        item { OpenCalendarPill(onClick = onOpenCalendar) }
    }
}

// TOTAL SESSIONS — header with the number of loaded sessions.
@Composable
private fun TotalSessionsHeader(count: Int) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "Total sessions",
            style = AppTypography.heading3,
            color = AppColors.textPrimary,
        )
        // "%02d" pads the count to at least two digits: 5 becomes "05", 12 stays "12", and 120
        // stays "120".
        Text(
            text = "%02d".format(count),
            style = AppTypography.heading3,
            color = AppColors.textSecondary,
        )
    }
}

// SESSION ROW — time pill + session card.
@Composable
private fun SessionTimelineRow(
    session: TrainingSession,
    onDetails: () -> Unit,
) {
    // The 24-hour HH:mm formatter is built once per row rather than on every recomposition. A
    // session with a null date gets a dash in place of a time.
    val formatter = remember { DateTimeFormatter.ofPattern("HH:mm") }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium),
        verticalAlignment = Alignment.Top,
    ) {
        // Stark frosted time slot — no gradient.
        FrostedTimePill(text = session.date?.format(formatter) ?: "—")

        val cardShape = RoundedCornerShape(14.dp)
        // The shadow is applied before the clip so that it is drawn outside the clipped card. Both
        // use the same shape so the shadow follows the rounded outline.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .appShadow(
                    shadow = AppShadows.subtle,
                    shape = cardShape,
                )
                .clip(cardShape)
                .background(AppColors.cardBackground)
                .clickable(onClick = onDetails)
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.small),
        ) {
            Text(
                text = session.title,
                style = AppTypography.bodyLargeBold,
                color = AppColors.textPrimary,
            )
            // listOfNotNull drops a null group. A group of "Adults" gives "Adults · " followed by
            // the type label, and a null group leaves only the label.
            Text(
                text = listOfNotNull(session.group, session.trainingType.displayLabel()).joinToString(" · "),
                style = AppTypography.bodyRegular,
                color = AppColors.textSecondary,
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                // This link has its own clickable inside the clickable card. A tap here is taken
                // by the link, but both call onDetails, so the result is the same.
                Text(
                    text = "Details ›",
                    style = AppTypography.pillText,
                    color = AppColors.successGreen,
                    modifier = Modifier.clickable(onClick = onDetails),
                )
            }
        }
    }
}

@Composable
private fun FrostedTimePill(text: String) {
    // The fixed 64 dp width lines up the time pills of all rows in one column. The skeleton uses
    // the same width.
    Box(
        modifier = Modifier
            .width(64.dp)
            .clip(RoundedCornerShape(AppSpacing.cornerRadiusPill))
            .background(AppColors.secondaryBackground)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            style = AppTypography.timeLabel,
            color = AppColors.textPrimary,
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
private fun EmptyTimeSlots(onAdd: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.small),
    ) {
        // Four placeholder slots; tap any to add a session.
        repeat(4) { _ ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium),
                verticalAlignment = Alignment.Top,
            ) {
                // The dashed text marks a slot with no time.
                FrostedTimePill(text = "—:—")

                // The border and the clip use the same 14 dp shape, so the outline matches the
                // tappable area.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(60.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .border(1.dp, AppColors.divider, RoundedCornerShape(14.dp))
                        .clickable(onClick = onAdd),
                    contentAlignment = Alignment.Center,
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall),
                    ) {
                        // The icon has no content description because the "Add session" text next
                        // to it carries the meaning.
                        Icon(
                            imageVector = AppIcons.add,
                            contentDescription = null,
                            modifier = Modifier.size(AppSpacing.iconSmall),
                            tint = AppColors.textTertiary,
                        )
                        Text(
                            text = "Add session",
                            style = AppTypography.bodyRegular,
                            color = AppColors.textTertiary,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun ScheduleWeekSkeleton() {
    Column(
        verticalArrangement = Arrangement.spacedBy(AppSpacing.small),
    ) {
        // The four placeholder rows copy the session row layout: a 64 dp pill-shaped block beside
        // a full-width block with 14 dp corners.
        repeat(4) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium),
                verticalAlignment = Alignment.Top,
            ) {
                SkeletonRect(
                    width = 64.dp,
                    height = 32.dp,
                    cornerRadius = AppSpacing.cornerRadiusPill,
                )
                SkeletonRect(
                    modifier = Modifier.fillMaxWidth(),
                    height = 80.dp,
                    cornerRadius = 14.dp,
                )
            }
        }
    }
}
