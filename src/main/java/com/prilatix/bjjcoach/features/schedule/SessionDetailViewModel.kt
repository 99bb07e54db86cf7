/*
 * Loads one training session by its id and deletes it, with one state flow for the loaded session
 * and another for delete progress. Creating the view model starts a load at once. It also
 * subscribes to the sessions refresh bus, so every emission reloads the session. Each refresh
 * cancels the previous load, so only the newest result is written to the session flow. A
 * successful delete notifies the bus before the state is set to Success.
 */
package com.prilatix.bjjcoach.features.schedule

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prilatix.bjjcoach.core.AppResult
import com.prilatix.bjjcoach.core.FeatureRefreshBus
import com.prilatix.bjjcoach.core.userMessage
import com.prilatix.bjjcoach.data.model.TrainingSession
import com.prilatix.bjjcoach.shared.SubmitState
import com.prilatix.bjjcoach.shared.UiState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class SessionDetailViewModel(
    private val sessionId: String,
    private val repository: SessionsRepository = SessionsRepository(),
) : ViewModel() {

    private val _session = MutableStateFlow<UiState<TrainingSession>>(UiState.Loading)
    val session: StateFlow<UiState<TrainingSession>> = _session.asStateFlow()

    private val _deleteState = MutableStateFlow<SubmitState<Unit>>(SubmitState.Idle)
    val deleteState: StateFlow<SubmitState<Unit>> = _deleteState.asStateFlow()

    private var inFlight: Job? = null
    private var deleteJob: Job? = null

    init {
        refresh()
        FeatureRefreshBus.sessions.onEach { refresh() }.launchIn(viewModelScope)
    }

    fun refresh() {
        // Cancelling the older load stops a slower, stale response from overwriting a newer one
        // after Loading has been set again.
        inFlight?.cancel()
        _session.value = UiState.Loading
        // The job runs in viewModelScope, so it is cancelled when the view model is cleared.
        inFlight = viewModelScope.launch {
            _session.value = when (val result = repository.get(sessionId)) {
                is AppResult.Success -> UiState.Success(result.data)
                is AppResult.Failure -> UiState.Error(result.error)
            }
        }
    }

    fun retry() = refresh()

    fun delete() {
        // Calls made while a delete is Submitting are ignored, so repeated taps do not send
        // duplicate delete requests.
        if (_deleteState.value is SubmitState.Submitting) return
        deleteJob?.cancel()
        _deleteState.value = SubmitState.Submitting
        deleteJob = viewModelScope.launch {
            _deleteState.value = when (val result = repository.delete(sessionId)) {
                is AppResult.Success -> {
                    // The bus is notified before Success is published, so other screens can start
                    // reloading while the UI reacts to the finished delete.
                    FeatureRefreshBus.notifySessionsChanged()
                    SubmitState.Success(Unit)
                }
                is AppResult.Failure -> SubmitState.Error(result.error.userMessage())
            }
        }
    }

    fun clearDeleteError() {
        // Only an Error is reset to Idle, so clearing never discards a Success or interrupts a
        // Submitting delete.
        if (_deleteState.value is SubmitState.Error) {
            _deleteState.value = SubmitState.Idle
        }
    }
}
