/*
 * Shows the user's planner events as a scrolling list grouped by day, with a month/today toggle, a
 * filter panel and an add-event button above it. The view model's events state is collected; on
 * success the list is passed through applyFilters, grouped by date and emitted as a day header
 * followed by that day's event rows. The filter selections, the panel's expanded flag and the date
 * mode are held with rememberSaveable, so they survive configuration changes, and changing any of
 * them re-runs the filter. Loading, empty, error and no-match states each get their own
 * placeholder content. Row taps report the event id through onEventClick, and every add button
 * calls the sheet controller's openAddEvent.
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
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.prilatix.bjjcoach.core.userMessage
import com.prilatix.bjjcoach.data.model.PlannerEvent
import com.prilatix.bjjcoach.designsystem.components.AppFilterView
import com.prilatix.bjjcoach.designsystem.components.AppIcons
import com.prilatix.bjjcoach.designsystem.components.FilterConfiguration
import com.prilatix.bjjcoach.designsystem.components.events
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppShadows
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.designsystem.tokens.appShadow
import com.prilatix.bjjcoach.features.shell.LocalSheetController
import com.prilatix.bjjcoach.shared.UiState
import com.prilatix.bjjcoach.shared.components.AppScreenContainer
import com.prilatix.bjjcoach.shared.components.ErrorView
import com.prilatix.bjjcoach.shared.components.SkeletonRect
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.time.temporal.WeekFields
import java.util.Locale

/**
 * Top-level screen. It owns the filter and date-mode UI state locally, while the event data and
 * retry come from EventsViewModel.
 */
@Composable
fun ScheduleEventsScreen(
    modifier: Modifier = Modifier,
    viewModel: EventsViewModel,
    onEventClick: (String) -> Unit,
) {
    val controller = LocalSheetController.current
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so the
    // list does not update in the background.
    val uiState by viewModel.events.collectAsStateWithLifecycle()
    // The configuration is built once per composition. Its filter keys must match the keys that
    // applyFilters reads ("timePeriod" and "eventType"), or the selections have no effect.
    val configuration = remember { FilterConfiguration.events() }

    // Maps each filter key to the chosen option id. A missing key or a null value means no filter
    // for that key.
    var selections by rememberSaveable { mutableStateOf<Map<String, String?>>(emptyMap()) }
    var filtersVisible by rememberSaveable { mutableStateOf(false) }
    var dateMode by rememberSaveable { mutableStateOf(EventsDateMode.Month) }

    // This is null for Loading, Empty and Error, which makes filtered an empty list in those
    // states.
    val loadedEvents = (uiState as? UiState.Success<List<PlannerEvent>>)?.data
    // Recomputed only when the data, selections or mode change. applyFilters reads the current
    // date when it runs, so the result keeps that date until one of these keys changes.
    val filtered = remember(loadedEvents, selections, dateMode) {
        loadedEvents?.let { it.applyFilters(selections, dateMode) }.orEmpty()
    }
    // groupBy keeps the order from filtered, which is sorted by dateTime, within each day, and
    // toSortedMap orders the days ascending by LocalDate.
    val groups = remember(filtered) {
        filtered.groupBy { it.date }.toSortedMap()
    }

    AppScreenContainer(
        modifier = modifier,
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(top = AppSpacing.standard, bottom = 180.dp),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.medium),
        ) {
            item {
                TopControls(
                    dateMode = dateMode,
                    onModeChange = { dateMode = it },
                    onAddEvent = controller::openAddEvent,
                )
            }

            item {
                AppFilterView(
                    configuration = configuration,
                    selections = selections,
                    onSelectionsChange = { selections = it },
                    isExpanded = filtersVisible,
                    onExpandedChange = { filtersVisible = it },
                )
            }

            when (uiState) {
                UiState.Loading -> {
                    // Three placeholder rows stand in for content while events load.
                    items(3) { EventsSkeletonRow() }
                }
                UiState.Empty -> {
                    item {
                        EventsEmptyState(onAdd = controller::openAddEvent)
                    }
                }
                is UiState.Error -> {
                    // uiState is a delegated property, so Kotlin cannot smart-cast it after the is
                    // check and an explicit cast is needed.
                    val error = uiState as UiState.Error
                    item {
                        ErrorView(
                            title = "Couldn't load events",
                            message = error.error.userMessage(),
                            onRetry = viewModel::retry,
                        )
                    }
                }
                is UiState.Success -> {
                    // Data loaded but nothing passed the filters. The same add prompt as the Empty
                    // state is shown instead of a blank list.
                    if (filtered.isEmpty()) {
                        item {
                            EventsEmptyState(onAdd = controller::openAddEvent)
                        }
                    } else {
                        // Each group emits one header item and then one item per event. The header
                        // key uses the epoch day, so each date has a single stable key.
                        groups.forEach { (date, events) ->
                            item(key = "header_${date.toEpochDay()}") {
                                DayHeader(date)
                            }
                            // Event ids are used as lazy-list keys, and Compose requires keys to
                            // be unique. A duplicate id across the loaded events would throw at
                            // runtime.
                            items(events.size, key = { events[it].id }) { index ->
                                val event = events[index]
                                EventRow(event = event, onClick = { onEventClick(event.id) })
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Header row: a two-pill date-mode switch on the left and the add button pushed to the right edge.
 */
@Composable
private fun TopControls(
    dateMode: EventsDateMode,
    onModeChange: (EventsDateMode) -> Unit,
    onAddEvent: () -> Unit,
) {
    // Today is captured once while this composable stays in the composition, so the labels do not
    // change at midnight until it is recomposed from scratch.
    val today = remember { LocalDate.now() }
    val month = remember(today) {
        // Gives the full month name in the device locale, for example "March" in English.
        today.month.getDisplayName(TextStyle.FULL, Locale.getDefault())
    }
    val day = remember(today) {
        // Zero-pads the day of the month to two digits, so day 5 shows "05" and day 17 shows "17".
        String.format("%02d", today.dayOfMonth)
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(55.dp),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.small),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(AppSpacing.cornerRadiusPill))
                .background(AppColors.secondaryBackground.copy(alpha = 0.55f))
                .padding(4.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            PillToggle(
                text = month,
                selected = dateMode == EventsDateMode.Month,
                onClick = { onModeChange(EventsDateMode.Month) },
            )
            PillToggle(
                text = day,
                selected = dateMode == EventsDateMode.Today,
                onClick = { onModeChange(EventsDateMode.Today) },
            )
        }

        // The weighted spacer takes up all the leftover width, which pushes AddEventCapsule to the
        // end of the row.
        Spacer(modifier = Modifier.weight(1f))

        AddEventCapsule(onClick = onAddEvent)
    }
}

/**
 * A selectable pill. The filled background and primary text color mark the selected one, while the
 * unselected pill is transparent with tertiary text.
 */
@Composable
private fun PillToggle(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // The clip comes before background and clickable, so both the fill and the ripple follow the
    // rounded shape. The padding comes after clickable, so the touch area includes it.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(AppSpacing.cornerRadiusPill))
            .background(
                if (selected) AppColors.secondaryBackground else Color.Transparent,
            )
            .clickable(onClick = onClick)
            .padding(
                horizontal = 14.dp,
                vertical = 8.dp,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            modifier = Modifier.widthIn(min = 60.dp),
            color = if (selected) AppColors.textPrimary else AppColors.textTertiary,
            style = AppTypography.bodyLargeRegular,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Green pill-shaped button that forwards taps to onClick.
 */
@Composable
private fun AddEventCapsule(onClick: () -> Unit) {
    val shape = RoundedCornerShape(AppSpacing.cornerRadiusPill)

    Row(
        modifier = Modifier
            .clip(shape)
            .background(AppColors.backgroundSuccess)
            .border(
                width = 1.2.dp,
                color = AppColors.successGreen.copy(alpha = 0.25f),
                shape = shape,
            )
            .clickable(onClick = onClick)
            .padding(
                horizontal = 14.dp,
                vertical = 12.dp,
            ),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = AppIcons.add,
            contentDescription = null,
            modifier = Modifier.size(AppSpacing.iconSmall),
            tint = AppColors.successGreen,
        )
        Text(
            text = "Add event",
            color = AppColors.successGreen,
            style = AppTypography.bodyRegular,
        )
    }
}

/**
 * Section header for one day's events.
 */
@Composable
private fun DayHeader(date: LocalDate) {
    // The pattern "d MMMM" renders the seventh day of March as "7 March", using the default locale
    // for the month name.
    val day = remember { DateTimeFormatter.ofPattern("d MMMM") }
    Text(
        text = date.format(day),
        modifier = Modifier.padding(horizontal = AppSpacing.small),
        color = AppColors.textPrimary,
        style = AppTypography.heading3,
    )
}

/**
 * One event card. The start time sits in a fixed left column, and the card on the right holds the
 * name, location, time pill and a details hint. The whole card is the tap target.
 */
@Composable
fun EventRow(
    event: PlannerEvent,
    onClick: () -> Unit,
) {
    val radius = RoundedCornerShape(16.dp)
    // Competitions use the warning background and orange accent. Every other event uses the info
    // background and schedule accent.
    val background = if (event.isCompetition) AppColors.backgroundWarning else AppColors.backgroundInfo
    val accent = if (event.isCompetition) AppColors.warningOrange else AppColors.scheduleEvent
    val timeFormatter = remember { DateTimeFormatter.ofPattern("HH:mm") }
    // A missing start time shows a dash in both the left column and the pill. A missing end time
    // leaves it null, which hides the second time in FrostedTimePill.
    val startTime = event.startTime?.format(timeFormatter) ?: "—"
    val endTime = event.endTime?.format(timeFormatter)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = AppSpacing.small),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.small),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = startTime,
            modifier = Modifier.width(40.dp),
            color = AppColors.textPrimary,
            style = AppTypography.bodyRegular,
        )

        // The clip comes before background and clickable, so the fill and ripple stay inside the
        // rounded corners. The padding comes last, so the whole padded card responds to taps.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .appShadow(
                    shadow = AppShadows.subtle,
                    shape = radius,
                )
                .clip(radius)
                .background(background)
                .clickable(onClick = onClick)
                .padding(AppSpacing.medium),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.medium),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                ) {
                    Text(
                        text = event.name,
                        color = AppColors.textPrimary,
                        style = AppTypography.bodyLargeBold,
                    )
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            imageVector = AppIcons.flag,
                            contentDescription = null,
                            modifier = Modifier.size(12.dp),
                            tint = AppColors.textTertiary,
                        )
                        Text(
                            text = event.location,
                            color = AppColors.textTertiary,
                            style = AppTypography.bodyRegular,
                        )
                    }
                }

                FrostedTimePill(
                    color = accent,
                    text = startTime,
                    secondaryText = endTime,
                )
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                // This label has no click handler of its own. Taps on it reach the card's
                // clickable.
                Text(
                    text = "Details ›",
                    color = AppColors.successGreen,
                    style = AppTypography.pillText,
                )
            }
        }
    }
}

/**
 * Tinted pill showing the start time in a white inner chip. The end time appears beside the chip
 * only when secondaryText is not null.
 */
@Composable
private fun FrostedTimePill(
    color: Color,
    text: String,
    secondaryText: String?,
) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(AppSpacing.cornerRadiusPill))
            .background(color.copy(alpha = 0.1f))
            .padding(start = 4.dp, top = 4.dp, end = 12.dp, bottom = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(AppSpacing.cornerRadiusPill))
                .background(Color.White.copy(alpha = 0.65f))
                .padding(horizontal = 8.dp, vertical = 8.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Text(
                text = text,
                color = AppColors.textOnFrostedSurface,
                style = AppTypography.bodyRegular,
            )
        }

        secondaryText?.let {
            Text(
                text = it,
                color = AppColors.textOnFrostedSurface,
                style = AppTypography.bodyRegular,
            )
        }
    }
}

/**
 * Empty prompt drawn as three outlined placeholder slots shaped like event rows. Each slot calls
 * onAdd when tapped.
 */
@Composable
private fun EventsEmptyState(onAdd: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppSpacing.standard),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.medium),
    ) {
        // Every repetition has the same content and the same onAdd handler, so tapping any of the
        // three slots does the same thing.
        repeat(3) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = AppSpacing.small),
                horizontalArrangement = Arrangement.spacedBy(AppSpacing.small),
                verticalAlignment = Alignment.Top,
            ) {
                // Keeps the time column the same size as in EventRow, so the placeholders line up
                // with real rows.
                SkeletonRect(
                    width = 40.dp,
                    height = 16.dp,
                    cornerRadius = AppSpacing.cornerRadiusSmall,
                )
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(72.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .border(
                            width = 1.dp,
                            color = AppColors.divider,
                            shape = RoundedCornerShape(16.dp),
                        )
                        .clickable(onClick = onAdd),
                    contentAlignment = Alignment.Center,
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            imageVector = AppIcons.add,
                            contentDescription = null,
                            modifier = Modifier.size(AppSpacing.iconSmall),
                            tint = AppColors.textTertiary,
                        )
                        Text(
                            text = "Add event",
                            color = AppColors.textTertiary,
                            style = AppTypography.bodyRegular,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Loading placeholder with the same layout as EventRow: a 40.dp time block beside a full-width
 * card block.
 */
@Composable
fun EventsSkeletonRow() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = AppSpacing.small),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.small),
        verticalAlignment = Alignment.Top,
    ) {
        SkeletonRect(
            width = 40.dp,
            height = 16.dp,
            cornerRadius = AppSpacing.cornerRadiusSmall,
        )
        SkeletonRect(
            modifier = Modifier.fillMaxWidth(),
            height = 90.dp,
            cornerRadius = 16.dp,
        )
    }
}

/**
 * Applies three filters in order, stopping at the first that rejects an event. First the date
 * mode, then the timePeriod selection, then the eventType selection. The survivors are sorted by
 * dateTime. The filters combine as an intersection, so the Today mode with "thisMonth" still
 * yields only today's events.
 */
private fun List<PlannerEvent>.applyFilters(
    selections: Map<String, String?>,
    dateMode: EventsDateMode,
): List<PlannerEvent> {
    // Read once per call, so all events are compared against the same day. The YearMonth.now()
    // calls below read the clock separately.
    val today = LocalDate.now()
    return this
        .asSequence()
        .filter { event ->
            val matchesMode = when (dateMode) {
                // Month mode keeps events in the current calendar month and year. An event on any
                // day of this month passes, including earlier days.
                EventsDateMode.Month -> YearMonth.from(event.date) == YearMonth.now()
                EventsDateMode.Today -> event.date == today
            }

            if (!matchesMode) {
                return@filter false
            }

            // A null or unknown timePeriod value falls to the else branch and filters nothing.
            val matchesTime = when (selections["timePeriod"]) {
                "today" -> event.date == today
                "thisWeek" -> {
                    // Compares the ISO week number (Monday-start weeks) together with the calendar
                    // year. The year check stops the same week number in a different year from
                    // matching.
                    val weekField = WeekFields.ISO.weekOfWeekBasedYear()
                    event.date.get(weekField) == today.get(weekField) && event.date.year == today.year
                }
                "thisMonth" -> YearMonth.from(event.date) == YearMonth.now()
                else -> true
            }
            if (!matchesTime) {
                return@filter false
            }

            // The last expression is the filter's result. "competition" keeps only competitions,
            // "event" keeps only non-competitions, and anything else keeps everything.
            when (selections["eventType"]) {
                "competition" -> event.isCompetition
                "event" -> !event.isCompetition
                else -> true
            }
        }
        .sortedBy { it.dateTime }
        .toList()
}
