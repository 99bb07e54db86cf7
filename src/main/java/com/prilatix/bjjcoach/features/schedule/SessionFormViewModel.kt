package com.prilatix.bjjcoach.features.schedule

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prilatix.bjjcoach.core.AppResult
import com.prilatix.bjjcoach.core.FeatureRefreshBus
import com.prilatix.bjjcoach.core.userMessage
import com.prilatix.bjjcoach.data.model.TrainingSession
import com.prilatix.bjjcoach.data.model.TrainingType
import com.prilatix.bjjcoach.shared.SubmitState
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Session create / edit screen. One VM for both modes —
 * supplying [editingId] loads the existing session and updates it on submit.
 */
class SessionFormViewModel(
    val editingId: String?,
    private val repository: SessionsRepository = SessionsRepository(),
) : ViewModel() {

    /** Load phase for the form's initial data (only relevant when editing). */
    sealed interface LoadState {
        data object Ready : LoadState
        data object Loading : LoadState
        data class Error(val message: String) : LoadState
    }

    private val _formState = MutableStateFlow(SessionFormState.default())
    val formState: StateFlow<SessionFormState> = _formState.asStateFlow()

    private val _submitState = MutableStateFlow<SubmitState<TrainingSession>>(SubmitState.Idle)
    val submitState: StateFlow<SubmitState<TrainingSession>> = _submitState.asStateFlow()

    /**
     * Editing starts as Loading, so the default form is not shown as ready before the saved
     * session arrives.
     */
    private val _loadState = MutableStateFlow<LoadState>(
        if (editingId == null) LoadState.Ready else LoadState.Loading,
    )
    val loadState: StateFlow<LoadState> = _loadState.asStateFlow()

    private var submitJob: Job? = null

    init {
        editingId?.let { loadExisting(it) }
    }

    private fun loadExisting(id: String) {
        viewModelScope.launch {
            _loadState.value = LoadState.Loading
            when (val result = repository.get(id)) {
                is AppResult.Success -> {
                    // This replaces the whole form, so any field edited before the load finished
                    // is overwritten.
                    _formState.value = SessionFormState.fromDomain(result.data)
                    _loadState.value = LoadState.Ready
                }

                is AppResult.Failure ->
                    _loadState.value = LoadState.Error(result.error.userMessage())
            }
        }
    }

    fun updateTitle(value: String) {
        _formState.value = _formState.value.copy(title = value)
    }

    fun updateGroupName(value: String) {
        _formState.value = _formState.value.copy(groupName = value)
    }

    fun updateTrainingType(value: TrainingType) {
        _formState.value = _formState.value.copy(trainingType = value)
    }

    /** Duration is numeric; non-digits are stripped at the source. */
    fun updateDuration(value: String) {
        // For example, "4a5" becomes "45"; input with no digits leaves an empty string.
        _formState.value = _formState.value.copy(durationText = value.filter(Char::isDigit))
    }

    fun updateNotes(value: String) {
        _formState.value = _formState.value.copy(notes = value)
    }

    fun updateDate(value: LocalDate) {
        _formState.value = _formState.value.copy(date = value)
    }

    fun updateTime(value: LocalTime) {
        _formState.value = _formState.value.copy(time = value)
    }

    fun updateGym(value: String) {
        _formState.value = _formState.value.copy(gym = value)
    }

    fun updateWarmup(value: String) {
        _formState.value = _formState.value.copy(warmup = value)
    }

    fun updateSparring(value: String) {
        _formState.value = _formState.value.copy(sparring = value)
    }

    fun updateCooldown(value: String) {
        _formState.value = _formState.value.copy(cooldown = value)
    }

    fun toggleAttendee(memberId: String) {
        val attendeeIds = _formState.value.attendeeIds
        // Toggling adds an id only when it is absent, so a list without duplicates stays without
        // them.
        val next = if (memberId in attendeeIds) {
            attendeeIds - memberId
        } else {
            attendeeIds + memberId
        }
        _formState.value = _formState.value.copy(attendeeIds = next)
    }

    fun setAttendees(ids: List<String>) {
        _formState.value = _formState.value.copy(attendeeIds = ids)
    }

    /**
     * Validates then submits as create (new) or update (edit). An edit still
     * in flight is cancelled before the new one starts; a create in flight is kept.
     */
    fun submit() {
        // The form is snapshotted here, so edits made while the request is in flight are not sent.
        val current = _formState.value
        // An invalid form returns without touching submitState, so no error or Submitting state is
        // shown from here.
        if (!current.isValid) return
        // A create already sent can't be called back, so a second tap while it runs is ignored.
        if (editingId == null && _submitState.value is SubmitState.Submitting) return
        // Cancelling the earlier edit means only the latest submit writes submitState.
        submitJob?.cancel()
        _submitState.value = SubmitState.Submitting
        submitJob = viewModelScope.launch {
            val request = current.toRequest()
            val result = if (editingId == null) {
                repository.create(request)
            } else {
                repository.update(editingId, request)
            }
            _submitState.value = when (result) {
                is AppResult.Success -> {
                    // Other screens are told to refresh only after a successful create or update.
                    FeatureRefreshBus.notifySessionsChanged()
                    SubmitState.Success(result.data)
                }
                is AppResult.Failure -> SubmitState.Error(result.error.userMessage())
            }
        }
    }

    /** Clears a finished submit state once the UI has handled it; a new-session form is emptied. */
    fun consumeSuccess() {
        // Only Success is cleared; an Error stays until the next submit replaces it.
        if (_submitState.value is SubmitState.Success) {
            _submitState.value = SubmitState.Idle
            if (editingId == null) _formState.value = SessionFormState.default()
        }
    }
}
