package com.prilatix.bjjcoach.features.members

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prilatix.bjjcoach.core.AppResult
import com.prilatix.bjjcoach.core.FeatureRefreshBus
import com.prilatix.bjjcoach.core.userMessage
import com.prilatix.bjjcoach.data.model.Member
import com.prilatix.bjjcoach.shared.SubmitState
import com.prilatix.bjjcoach.shared.UiState
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * ViewModel of the Members detail screen.
 *
 * Loads the member and handles:
 * - Single-flight `refresh` (cancels the previous in-flight load via a single `inFlight` Job)
 * - Delete with single `deleteJob` (ignores calls while Submitting)
 * - Notifies `FeatureRefreshBus.notifyMembersChanged()` only after a successful delete.
 * - Reloads on every `FeatureRefreshBus.members` emission.
 */
class MemberDetailViewModel(
    private val memberId: String,
    private val repository: MembersRepository = MembersRepository(),
) : ViewModel() {
    private val _member = MutableStateFlow<UiState<Member>>(UiState.Loading)
    val member: StateFlow<UiState<Member>> = _member.asStateFlow()

    private val _deleteState = MutableStateFlow<SubmitState<Unit>>(SubmitState.Idle)
    val deleteState: StateFlow<SubmitState<Unit>> = _deleteState.asStateFlow()

    private var inFlight: Job? = null
    private var deleteJob: Job? = null

    init {
        refresh()
        // Reload after an edit saved elsewhere (the edit sheet notifies the bus).
        FeatureRefreshBus.members.onEach { refresh() }.launchIn(viewModelScope)
    }

    /** Single-flight load. Repeated calls cancel the previous in-flight one. */
    fun refresh() {
        // Cancel first so an older, slower load can never overwrite the result of a newer one.
        inFlight?.cancel()
        // Set synchronously so the screen shows loading at once, including on retry from an error.
        _member.value = UiState.Loading
        inFlight =
            viewModelScope.launch {
                _member.value =
                    when (val result = repository.get(memberId)) {
                        is AppResult.Success -> UiState.Success(result.data)
                        is AppResult.Failure -> UiState.Error(result.error)
                    }
            }
    }

    fun retry() = refresh()

    /**
     * Delete single-flight. While `Submitting`, further calls are ignored.
     */
    fun delete() {
        // Only Submitting blocks; from Idle, Error or Success a new delete starts.
        if (_deleteState.value is SubmitState.Submitting) return

        deleteJob?.cancel()
        _deleteState.value = SubmitState.Submitting
        deleteJob =
            viewModelScope.launch {
                _deleteState.value =
                    when (val result = repository.delete(memberId)) {
                        is AppResult.Success -> {
                            // Let listeners of the bus (e.g. the members list) reload.
                            FeatureRefreshBus.notifyMembersChanged()
                            // The bus is notified before the state turns Success, so listeners
                            // hear of the change no later than this screen.
                            SubmitState.Success(Unit)
                        }
                        is AppResult.Failure -> SubmitState.Error(result.error.userMessage())
                    }
            }
    }

    /** Only resets a visible error. */
    fun clearDeleteError() {
        // Idle, Submitting and Success are left alone, so an in-flight or finished delete is not
        // hidden.
        if (_deleteState.value is SubmitState.Error) {
            _deleteState.value = SubmitState.Idle
        }
    }
}
