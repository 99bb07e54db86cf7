package com.prilatix.bjjcoach.features.schedule

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prilatix.bjjcoach.core.AppResult
import com.prilatix.bjjcoach.core.FeatureRefreshBus
import com.prilatix.bjjcoach.data.model.PlannerEvent
import com.prilatix.bjjcoach.data.model.TrainingGroup
import com.prilatix.bjjcoach.data.model.TrainingSession
import com.prilatix.bjjcoach.features.members.MembersRepository
import com.prilatix.bjjcoach.shared.UiState
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Holds the week currently shown by the coach calendar ([weekStart], the
 * Monday of the visible week) and the state of its sessions list. Keeping
 * it out of the composable means the view survives rotation and tab switches
 * intact and makes week navigation unit-testable.
 */
class ScheduleViewModel(
    private val repository: SessionsRepository = SessionsRepository(),
    private val eventsRepository: EventsRepository = EventsRepository(),
    // The group dropdown is fed by its own load, kept independent of
    // `_sessions` so a failed sessions load never blocks the dropdown
    // (and vice versa).
    private val directory: MembersRepository = MembersRepository(),
    private val today: () -> LocalDate = { LocalDate.now() },
) : ViewModel() {

    private val _weekStart = MutableStateFlow(currentMonday())
    val weekStart: StateFlow<LocalDate> = _weekStart.asStateFlow()

    private val _sessions = MutableStateFlow<UiState<List<TrainingSession>>>(UiState.Loading)
    val sessions: StateFlow<UiState<List<TrainingSession>>> = _sessions.asStateFlow()

    // Every non-training marker visible in the current month grid.
    private val _events = MutableStateFlow<List<PlannerEvent>>(emptyList())
    val events: StateFlow<List<PlannerEvent>> = _events.asStateFlow()

    // The academy's training groups, for the mode picker's group dropdown.
    private val _groups = MutableStateFlow<List<TrainingGroup>>(emptyList())
    val groups: StateFlow<List<TrainingGroup>> = _groups.asStateFlow()

    // The schedule's in-flight load, always cancelled before a new one
    // starts — so only the current generation may write to `_sessions`.
    private var inFlight: Job? = null

    // The group dropdown's load, cancelled + replaced on every reload.
    private var groupsJob: Job? = null

    // The month-grid events load, cancelled + replaced on every reload.
    private var eventsJob: Job? = null

    // This runs after the property initializers above, so every flow and the starting Monday
    // already exist before the first loads.
    init {
        refresh()
        refreshEvents()
        refreshGroups()
        // Re-read the week whenever the sessions feed signals a change.
        FeatureRefreshBus.sessions.onEach { refresh() }.launchIn(viewModelScope)
        // The month grid re-reads when the events feed signals a change.
        FeatureRefreshBus.events.onEach { refreshEvents() }.launchIn(viewModelScope)
        // The group dropdown re-reads when the members feed signals a change.
        FeatureRefreshBus.members.onEach { refreshGroups() }.launchIn(viewModelScope)
    }

    /** Reloads the currently visible week. Called on init, retry and after navigation. */
    fun refresh() {
        // Cancel any in-flight load first — otherwise two weeks in a fast
        // one-two can land out of order and overwrite each other's grid.
        inFlight?.cancel()
        _sessions.value = UiState.Loading
        inFlight = viewModelScope.launch {
            when (val result = repository.listForWeek(_weekStart.value)) {
                is AppResult.Success -> _sessions.value =
                    if (result.data.isEmpty()) UiState.Empty else UiState.Success(result.data)
                is AppResult.Failure -> _sessions.value = UiState.Error(result.error)
            }
        }
    }

    /** Same read as [refresh] — named for the error-state retry affordance. */
    fun retry() = refresh()

    /**
     * Moves the visible week to the one containing [date], snapping to Monday,
     * then reloads its sessions and events.
     */
    fun setWeekStart(date: LocalDate) {
        // A Monday stays put, and a Sunday moves back six days, so weekStart is always a Monday.
        _weekStart.value = date.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
        refresh()
        // Groups do not depend on the week, so navigation does not reload them.
        refreshEvents()
    }

    /**
     * Loads the events from the first day of the visible week's month through
     * the last day of the month two months later. Cancels + replaces the
     * previous load.
     */
    private fun refreshEvents() {
        // Cancel first so a slower load for an earlier week cannot replace the newer range's
        // events.
        eventsJob?.cancel()
        val monthStart = _weekStart.value.with(TemporalAdjusters.firstDayOfMonth())
        // Starting from the 1st avoids day-of-month clamping, and the range spans three whole
        // months. For example, a week starting on the 30th of a month gives the 1st of that month
        // through the last day of the month two later.
        val rangeEnd = monthStart.plusMonths(2).with(TemporalAdjusters.lastDayOfMonth())
        eventsJob = viewModelScope.launch {
            // No loading/error UI promotion here — on failure the grid stays as it was.
            when (val result = eventsRepository.listForRange(monthStart, rangeEnd)) {
                is AppResult.Success -> _events.value = result.data
                is AppResult.Failure -> Unit
            }
        }
    }

    /** Loads the academy's groups — cancel + replace, as above. */
    private fun refreshGroups() {
        groupsJob?.cancel()
        groupsJob = viewModelScope.launch {
            // No loading/error UI promotion — the dropdown just stays as it was.
            when (val result = directory.listGroups()) {
                is AppResult.Success -> _groups.value = result.data
                is AppResult.Failure -> Unit
            }
        }
    }

    /**
     * What kind of activity a calendar day carries, in priority order:
     * a competition beats any other event, any other event beats a training
     * session, no activity renders bare. Backs the month grid's per-day
     * indicator marks.
     */
    fun activityType(date: LocalDate): DayActivityType {
        // This scans every loaded event on each call, once per rendered day.
        val marks = _events.value.filter { it.date == date }
        return when {
            // A competition wins even when the same day also has ordinary events.
            marks.any { it.isCompetition } -> DayActivityType.Competition
            marks.isNotEmpty() -> DayActivityType.Event
            else -> {
                // Training only shows once the week's load has succeeded; during Loading, Empty or
                // Error every day without events reads as None. Only the visible week's sessions
                // are held, so other days in the month grid never show Training.
                val sessions = (_sessions.value as? UiState.Success)?.data
                // A session with a null date never matches any day.
                if (sessions?.any { it.date?.toLocalDate() == date } == true) {
                    DayActivityType.Training
                } else {
                    DayActivityType.None
                }
            }
        }
    }

    // The Monday comes from the injected `today`, so tests can fix the starting week.
    private fun currentMonday(): LocalDate =
        today().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
}
