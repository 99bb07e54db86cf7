/*
 * Holds one event's load state and its delete state as read-only state flows for a screen to
 * observe. Loading starts at construction and runs again whenever the shared refresh bus emits.
 * Each load cancels the one before it, so only the latest result is shown. Deletion runs as its
 * own job and ignores calls while a delete is submitting. On success it signals the bus before
 * reporting completion.
 */
package com.prilatix.bjjcoach.features.schedule

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prilatix.bjjcoach.core.AppResult
import com.prilatix.bjjcoach.core.FeatureRefreshBus
import com.prilatix.bjjcoach.core.userMessage
import com.prilatix.bjjcoach.data.model.PlannerEvent
import com.prilatix.bjjcoach.shared.SubmitState
import com.prilatix.bjjcoach.shared.UiState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Loads one event by id as soon as it is created, reloads it on every events-changed event, and
 * can delete that same event.
 */
internal class EventDetailViewModel(
    private val eventId: String,
    private val repository: EventsRepository = EventsRepository(),
) : ViewModel() {
    private val _event = MutableStateFlow<UiState<PlannerEvent>>(UiState.Loading)
    val event: StateFlow<UiState<PlannerEvent>> = _event.asStateFlow()

    private val _deleteState = MutableStateFlow<SubmitState<Unit>>(SubmitState.Idle)
    val deleteState: StateFlow<SubmitState<Unit>> = _deleteState.asStateFlow()

    /**
     * Keeps the running load so the next refresh can cancel it. Without this, an older, slower
     * response could overwrite a newer one.
     */
    private var inFlight: Job? = null
    private var deleteJob: Job? = null

    init {
        refresh()
        // The subscription is tied to viewModelScope, so it stops when the view model is cleared.
        FeatureRefreshBus.events.onEach { refresh() }.launchIn(viewModelScope)
    }

    fun refresh() {
        inFlight?.cancel()
        // Loading is shown again on every refresh, including reloads triggered by the bus, not
        // just the first one.
        _event.value = UiState.Loading
        inFlight = viewModelScope.launch {
            _event.value = when (val result = repository.get(eventId)) {
                is AppResult.Success -> UiState.Success(result.data)
                is AppResult.Failure -> UiState.Error(result.error)
            }
        }
    }

    fun retry() = refresh()

    /**
     * Deletes the event; ignored while a delete is already submitting.
     * On success, notifies listeners that events changed.
     */
    fun delete() {
        // Repeated taps while submitting are no-ops, so the same id is never deleted twice at
        // once.
        if (_deleteState.value is SubmitState.Submitting) return
        deleteJob?.cancel()
        _deleteState.value = SubmitState.Submitting
        deleteJob = viewModelScope.launch {
            _deleteState.value = when (val result = repository.delete(eventId)) {
                is AppResult.Success -> {
                    // The bus is notified before the state becomes Success, so listeners hear of
                    // the change before the screen sees completion.
                    FeatureRefreshBus.notifyEventsChanged()
                    SubmitState.Success(Unit)
                }
                is AppResult.Failure -> SubmitState.Error(result.error.userMessage())
            }
        }
    }

    fun clearDeleteError() {
        // Only an Error resets to Idle. Submitting and Success are left alone, so a finished
        // delete is not hidden.
        if (_deleteState.value is SubmitState.Error) _deleteState.value = SubmitState.Idle
    }
}
