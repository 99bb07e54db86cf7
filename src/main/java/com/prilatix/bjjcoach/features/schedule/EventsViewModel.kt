/*
 * Holds the selected month and the planner-events UI state. Each reload first publishes Loading,
 * then runs one coroutine whose repository result replaces it with Empty, Success or Error.
 */
package com.prilatix.bjjcoach.features.schedule

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.prilatix.bjjcoach.core.AppResult
import com.prilatix.bjjcoach.core.FeatureRefreshBus
import com.prilatix.bjjcoach.data.model.PlannerEvent
import com.prilatix.bjjcoach.shared.UiState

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
 * Planner-events list covering the selected month through the end of the
 * second month after it. An in-flight refresh Job is cancelled on re-entry
 * (refresh/setMonthStart/retry), and FeatureRefreshBus is subscribed in init
 * so events from other features trigger a refresh.
 */
class EventsViewModel(
    private val repository: EventsRepository = EventsRepository(),
    private val today: () -> LocalDate = { LocalDate.now() },
) : ViewModel() {
    // Starts on the first day of the month given by the injected today clock, so a test can fix
    // the starting month.
    private val _monthStart = MutableStateFlow(currentMonthStart())
    val monthStart: StateFlow<LocalDate> = _monthStart.asStateFlow()

    private val _events = MutableStateFlow<UiState<List<PlannerEvent>>>(UiState.Loading)
    val events: StateFlow<UiState<List<PlannerEvent>>> = _events.asStateFlow()

    // Holds the latest refresh coroutine so the next refresh can cancel it before launching
    // another.
    private var inFlight: Job? = null

    init {
        refresh()
        // Each bus emission reloads whatever month is currently selected. The collection runs in
        // viewModelScope, so it ends when the ViewModel is cleared.
        FeatureRefreshBus.events.onEach { refresh() }.launchIn(viewModelScope)
    }

    fun refresh() {
        inFlight?.cancel()
        _events.value = UiState.Loading

        // The bounds are captured before launching, so a later month change cannot alter this
        // request's range.
        val start = _monthStart.value
        // For example, a start of March 1 becomes May 1 after plusMonths(2), and lastDayOfMonth
        // gives May 31, so three whole months are requested.
        val end = start.plusMonths(2).with(TemporalAdjusters.lastDayOfMonth())
        inFlight = viewModelScope.launch {
            // A successful but empty list maps to Empty rather than a Success with no items.
            _events.value = when (val result = repository.listForRange(start, end)) {
                is AppResult.Success -> if (result.data.isEmpty()) UiState.Empty else UiState.Success(result.data)
                is AppResult.Failure -> UiState.Error(result.error)
            }
        }
    }

    fun retry() = refresh()

    fun setMonthStart(date: LocalDate) {
        // Normalises any day to the first of its month, so the 17th becomes the 1st and the range
        // always begins on a month boundary.
        _monthStart.value = date.with(TemporalAdjusters.firstDayOfMonth())
        refresh()
    }

    private fun currentMonthStart(): LocalDate = today().with(TemporalAdjusters.firstDayOfMonth())
}
