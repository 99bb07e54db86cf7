/*
 * Renders the training schedule as one scrolling list: a Month/Today toggle with an add-session
 * button, a filter panel, then sessions grouped under day headers. Sessions come from the view
 * model's `sessions` state and are narrowed by `applyFilters`, which combines the top toggle with
 * the filter panel's "timePeriod" and "group" selections. The filtered rows are bucketed by
 * calendar day and emitted as keyed header and row items. The toggle, filter selections and panel
 * expansion survive recreation through `rememberSaveable`, while loading, empty and error states
 * swap the list body for skeletons, add-session placeholders or a retry view.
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.prilatix.bjjcoach.core.userMessage
import com.prilatix.bjjcoach.data.model.TrainingSession
import com.prilatix.bjjcoach.data.model.displayLabel
import com.prilatix.bjjcoach.designsystem.components.AppFilterView
import com.prilatix.bjjcoach.designsystem.components.AppIcons
import com.prilatix.bjjcoach.designsystem.components.FilterConfiguration
import com.prilatix.bjjcoach.designsystem.components.schedule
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

import kotlin.comparisons.nullsLast

// Month / Today seg, add-session pill, schedule filters, chronological list with day sections.
@Composable
fun ScheduleListScreen(
    modifier: Modifier = Modifier,
    viewModel: ScheduleViewModel,
    onSessionClick: (sessionId: String) -> Unit,
) {
    // Both the top add-session pill and the empty-state placeholders open the same add-session
    // sheet through this controller.
    val sheetController = LocalSheetController.current
    val uiState by viewModel.sessions.collectAsStateWithLifecycle()
    val groupsState by viewModel.groups.collectAsStateWithLifecycle()
    // Keyed by filter id; `applyFilters` reads only the "timePeriod" and "group" entries, and a
    // missing or null value means no restriction for that key.
    var selections by rememberSaveable { mutableStateOf<Map<String, String?>>(emptyMap()) }
    var isExpanded by rememberSaveable { mutableStateOf(false) }
    var dateMode by rememberSaveable { mutableStateOf(ListDateMode.Month) }

    // Rebuilt only when the group list changes; names are sorted alphabetically so the filter
    // options keep a stable order whatever order the groups arrive in.
    val configuration = remember(groupsState) {
        FilterConfiguration.schedule(groupsState.map { it.name }.sorted())
    }
    // Null for every state other than Success, which makes `filteredSessions` an empty list while
    // loading, empty or failed.
    val allSessions = (uiState as? UiState.Success)?.data
    // Recomputed only when the sessions, selections or mode change, so the current date inside
    // `applyFilters` is read at those moments and not again when the day rolls over.
    val filteredSessions = remember(allSessions, selections, dateMode) {
        allSessions?.applyFilters(selections, dateMode) ?: emptyList()
    }

    // Chronological-ascending. The filtered rows are bucketed by calendar day;
    // sessions with no date collapse into a single bucket at the end.
    val groupedByDate = remember(filteredSessions) {
        // `groupBy` keeps each bucket in the order the sessions arrive, so rows within a day are
        // not re-sorted by time here.
        filteredSessions
            .groupBy { it.date?.toLocalDate() }
            .toSortedMap(compareBy(nullsLast()) { it })
    }

    AppScreenContainer(modifier = modifier) {
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(
                top = AppSpacing.standard,
                bottom = 180.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.medium),
        ) {
            // The controls and the filter panel are emitted in every load state, so the user can
            // change mode or filters while loading or after an error.
            item {
                TopControls(
                    mode = dateMode,
                    onModeChange = { dateMode = it },
                    onAddSession = sheetController::openAddSession,
                )
            }
            item {
                AppFilterView(
                    configuration = configuration,
                    selections = selections,
                    onSelectionsChange = { selections = it },
                    isExpanded = isExpanded,
                    onExpandedChange = { isExpanded = it },
                )
            }

            when (val state = uiState) {
                // Three placeholder rows stand in for content until the first result arrives.
                UiState.Loading -> items(count = 3) { ScheduleListSkeletonRow() }
                // A source with no sessions at all and a filter that leaves nothing both end in
                // the same add-session placeholder.
                UiState.Empty -> item { ListEmptyState(onClickAddSession = sheetController::openAddSession) }
                is UiState.Error -> item {
                    ErrorView(
                        title = "Couldn't load schedule",
                        message = state.error.userMessage(),
                        onRetry = viewModel::retry,
                    )
                }
                is UiState.Success -> {
                    if (filteredSessions.isEmpty()) {
                        item { ListEmptyState(onClickAddSession = sheetController::openAddSession) }
                    } else {
                        groupedByDate.forEach { (date, daySessions) ->
                            // Header keys use the epoch day, or "undated" for the
                            // bucket of sessions without a date.
                            item(key = "header_${date?.toEpochDay() ?: "undated"}") {
                                DayHeader(date = date)
                            }
                            // Session ids are the item keys, so they must be unique across the
                            // whole list; LazyColumn rejects duplicate keys, including an id that
                            // matches a "header_" key.
                            items(items = daySessions, key = { it.id }) { session ->
                                SessionListRow(
                                    session = session,
                                    onClick = { onSessionClick(session.id) },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

// Top Month/Today seg (frosted) + filled add-session pill.
@Composable
private fun TopControls(
    mode: ListDateMode,
    onModeChange: (ListDateMode) -> Unit,
    onAddSession: () -> Unit,
) {
    // Captured once while this composable stays in composition, so both labels keep the day they
    // were first shown.
    val today = remember { LocalDate.now() }
    val monthLabel = remember(today) {
        today.month.getDisplayName(TextStyle.FULL, Locale.getDefault())
    }
    // Zero-pads the day of the month, so day 7 shows as "07" and day 21 as "21".
    val todayLabel = remember(today) {
        "%02d".format(today.dayOfMonth)
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(55.dp),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.small),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The segment container is a translucent pill with 4dp inner padding; the selected toggle
        // inside it gets the solid version of the same colour.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(AppSpacing.cornerRadiusPill))
                .background(AppColors.secondaryBackground.copy(alpha = 0.55f))
                .padding(4.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            PillToggle(
                text = monthLabel,
                selected = mode == ListDateMode.Month,
                onClick = { onModeChange(ListDateMode.Month) },
            )
            PillToggle(
                text = todayLabel,
                selected = mode == ListDateMode.Today,
                onClick = { onModeChange(ListDateMode.Today) },
            )
        }
        // Takes all free width so the add-session capsule sits at the trailing edge.
        Spacer(modifier = Modifier.weight(1f))
        AddSessionCapsule(onClick = onAddSession)
    }
}

@Composable
private fun PillToggle(text: String, selected: Boolean, onClick: () -> Unit) {
    // Unselected toggles stay transparent so only the container's translucent fill shows behind
    // them.
    val bg = if (selected) AppColors.secondaryBackground else Color.Transparent
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(AppSpacing.cornerRadiusPill))
            .background(bg)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The 60dp minimum width keeps a two-digit day label from producing a much narrower pill
        // than the month name.
        Text(
            text = text,
            color = if (selected) AppColors.textPrimary else AppColors.textTertiary,
            style = AppTypography.bodyLargeRegular,
            textAlign = TextAlign.Center,
            modifier = Modifier.widthIn(min = 60.dp),
        )
    }
}

@Composable
private fun AddSessionCapsule(onClick: () -> Unit) {
    // The border is drawn after clipping with the same pill shape, so the outline follows the
    // rounded edge; the click area covers the whole capsule.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(AppSpacing.cornerRadiusPill))
            .background(AppColors.backgroundSuccess)
            .border(1.2.dp, AppColors.successGreen.copy(alpha = 0.25f), RoundedCornerShape(AppSpacing.cornerRadiusPill))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = AppIcons.add,
            contentDescription = null,
            tint = AppColors.successGreen,
            modifier = Modifier.size(AppSpacing.iconSmall),
        )
        Text(
            text = "Add session",
            style = AppTypography.bodyRegular,
            color = AppColors.successGreen,
        )
    }
}

@Composable
private fun DayHeader(date: LocalDate?) {
    // The pattern prints the day without padding followed by the full month name, in the default
    // locale; a null date yields the "Undated" label.
    val formatter = remember { DateTimeFormatter.ofPattern("d MMMM") }
    val label = date?.format(formatter) ?: "Undated"
    Text(
        text = label,
        style = AppTypography.heading3,
        color = AppColors.textPrimary,
        modifier = Modifier.padding(horizontal = AppSpacing.small),
    )
}

@Composable
internal fun SessionListRow(
    session: TrainingSession,
    onClick: () -> Unit,
) {
    // Cache time formatters in `remember` so they don't reallocate per
    // recomposition.
    val hourMinuteFmt = remember { DateTimeFormatter.ofPattern("HH:mm") }
    val shape = RoundedCornerShape(16.dp)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = AppSpacing.small),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.small),
        verticalAlignment = Alignment.Top,
    ) {
        // The 40dp column shows the start time as 24-hour HH:mm, or a dash when the session has no
        // date; the skeleton rows reserve the same width.
        Text(
            text = session.date?.format(hourMinuteFmt) ?: "—",
            style = AppTypography.bodyRegular,
            color = AppColors.textPrimary,
            modifier = Modifier.width(40.dp),
        )

        // Modifier order matters here: the shadow is drawn outside the clip, and clipping before
        // `clickable` keeps the ripple inside the rounded card.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .appShadow(AppShadows.subtle, shape)
                .clip(shape)
                .background(AppColors.cardBackground)
                .clickable(onClick = onClick)
                .padding(AppSpacing.medium),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.medium),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = session.title,
                        color = AppColors.textPrimary,
                        style = AppTypography.bodyLargeBold,
                    )
                    // Falls back to the training type's label only when the session has no group.
                    Text(
                        text = session.group ?: session.trainingType.displayLabel(),
                        color = AppColors.textTertiary,
                        style = AppTypography.bodyRegular,
                    )
                }
                // The end time is the start plus the duration in minutes, e.g. 18:30 with 90
                // minutes gives 20:00; it wraps across midnight, so 23:30 plus 60 gives 00:30, and
                // it is null when the session has no date.
                FrostedTimePill(
                    startTime = session.date?.format(hourMinuteFmt) ?: "—",
                    endTime = session.date
                        ?.plusMinutes(session.duration.toMinutes())
                        ?.format(hourMinuteFmt),
                )
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "Details ›",
                    color = AppColors.successGreen,
                    style = AppTypography.pillText,
                )
            }
        }
    }
}

@Composable
private fun FrostedTimePill(startTime: String, endTime: String?) {
    // The asymmetric padding lets the start-time chip sit close to the left edge, while the end
    // time gets 12dp of room on the right.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(AppSpacing.cornerRadiusPill))
            .background(AppColors.scheduleTraining.copy(alpha = 0.65f))
            .padding(
                start = 4.dp,
                top = 4.dp,
                end = 12.dp,
                bottom = 4.dp,
            ),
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
                text = startTime,
                style = AppTypography.bodyRegular,
                color = AppColors.textOnFrostedSurface,
            )
        }
        // With no date the pill shows only the dash chip and no end time.
        if (endTime != null) {
            Text(
                text = endTime,
                style = AppTypography.bodyRegular,
                color = AppColors.textOnFrostedSurface,
            )
        }
    }
}

/**
 * Shown both when the source is empty and when the filters remove every session.
 */
@Composable
private fun ListEmptyState(onClickAddSession: () -> Unit) {
    // Skeleton rows with an add-session placeholder.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppSpacing.standard),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.medium),
    ) {
        // Each of the three placeholder cards is clickable and opens the add-session sheet, not
        // just the first.
        repeat(3) {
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
                        .clickable(onClick = onClickAddSession),
                    contentAlignment = Alignment.Center,
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            imageVector = AppIcons.add,
                            contentDescription = null,
                            tint = AppColors.textTertiary,
                            modifier = Modifier.size(AppSpacing.iconSmall),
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

// Skeleton row mirrors the 40dp time slot and the card-shaped rect.
@Composable
private fun ScheduleListSkeletonRow() {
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
 * Keeps a session only when it passes all three checks (date mode, time period and group), so the
 * filter panel can only narrow what the top toggle already allows.
 */
private fun List<TrainingSession>.applyFilters(
    selections: Map<String, String?>,
    dateMode: ListDateMode,
): List<TrainingSession> {
    // Read once per call so every session is compared against the same day, while
    // `YearMonth.now()` is read again for each session.
    val today = LocalDate.now()
    return filter { session ->
        val d = session.date?.toLocalDate()
        // Top seg always applies; sheet `timePeriod` selection stacks on top.
        val matchesDateMode = when (dateMode) {
            // Month keeps sessions in the current calendar month and year; a session with no date
            // fails either mode.
            ListDateMode.Month -> d?.let { YearMonth.from(it) == YearMonth.now() } ?: false
            ListDateMode.Today -> d == today
        }
        // Stacks with the toggle: Today mode plus "thisMonth" still leaves only today, and Month
        // mode plus "thisWeek" leaves the days of this week that fall in the current month.
        val period = selections["timePeriod"]
        val matchesPeriod = when (period) {
            // A null period and any value not listed below both let every session through.
            null -> true
            "thisMonth" -> d?.let { YearMonth.from(it) == YearMonth.now() } ?: false
            "today" -> d == today
            "thisWeek" -> d?.let {
                // Uses ISO weeks, which start on Monday, and also compares the week-based year so
                // that week 1 of another year does not match; a late-December date can belong to
                // week 1 of the following week-based year.
                val week = it.get(WeekFields.ISO.weekOfWeekBasedYear())
                val thisWeek = today.get(WeekFields.ISO.weekOfWeekBasedYear())
                week == thisWeek &&
                    it.get(WeekFields.ISO.weekBasedYear()) == today.get(WeekFields.ISO.weekBasedYear())
            } ?: false
            else -> true
        }
        val group = selections["group"]
        // Case-insensitive match; once a group is selected, sessions with no group fail because a
        // null receiver only equals null.
        val matchesGroup = group == null || session.group.equals(group, ignoreCase = true)
        matchesDateMode && matchesPeriod && matchesGroup
    }
}
