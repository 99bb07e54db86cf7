/*
 * Loads the assistant's recorded actions from AiRepository into a UiState as soon as the view
 * model is created, and undoes single actions through the same repository. Undo runs are tracked
 * by action id in undoInFlight. A successful undo swaps the returned action into the loaded list
 * in place, then calls notifyFeaturesChanged with that action's kind.
 */
package com.prilatix.bjjcoach.features.ai

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prilatix.bjjcoach.core.AppResult
import com.prilatix.bjjcoach.data.model.ai.AiAction
import com.prilatix.bjjcoach.shared.UiState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The actions the assistant performed, newest first, each undoable once. */
class AiActionHistoryViewModel(
    private val repository: AiRepository,
) : ViewModel() {

    private val _state = MutableStateFlow<UiState<List<AiAction>>>(UiState.Loading)
    val state: StateFlow<UiState<List<AiAction>>> = _state.asStateFlow()

    /** Ids of the actions whose undo is running. */
    private val _undoInFlight = MutableStateFlow<Set<String>>(emptySet())
    val undoInFlight: StateFlow<Set<String>> = _undoInFlight.asStateFlow()

    /**
     * Holds the running load, so a new refresh cancels the previous one and an older, slower
     * response cannot overwrite a newer one.
     */
    private var inFlight: Job? = null

    init {
        refresh()
    }

    fun refresh() {
        inFlight?.cancel()
        _state.value = UiState.Loading
        inFlight = viewModelScope.launch {
            // An empty list becomes UiState.Empty rather than a Success with no rows.
            _state.value = when (val result = repository.listActions()) {
                is AppResult.Success -> if (result.data.isEmpty()) UiState.Empty else UiState.Success(result.data)
                is AppResult.Failure -> UiState.Error(result.error)
            }
        }
    }

    /** On success the row turns into the undone action; on failure it stays as it was. */
    fun undo(action: AiAction) {
        // A second tap on an id already in flight, or on an action that cannot be undone, does
        // nothing.
        if (action.id in _undoInFlight.value || !action.canUndo) return
        _undoInFlight.update { it + action.id }
        viewModelScope.launch {
            try {
                val result = repository.undoAction(action.id)
                if (result is AppResult.Success) {
                    // The swap applies only while the list is in Success. If a refresh has set
                    // Loading in the meantime, the undo result is not merged here.
                    _state.update { state ->
                        if (state is UiState.Success) {
                            UiState.Success(state.data.map { if (it.id == action.id) result.data else it })
                        } else {
                            state
                        }
                    }
                    // Falls back to the original action's kind when the returned action has none.
                    notifyFeaturesChanged(result.data.kind ?: action.kind)
                }
            } finally {
                // The finally block clears the id even when the call throws or the scope is
                // cancelled, so the row cannot stay marked as in flight.
                _undoInFlight.update { it - action.id }
            }
        }
    }
}
