package com.prilatix.bjjcoach.features.schedule

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prilatix.bjjcoach.core.AppResult
import com.prilatix.bjjcoach.core.FeatureRefreshBus
import com.prilatix.bjjcoach.core.userMessage
import com.prilatix.bjjcoach.data.model.PlannerEvent
import com.prilatix.bjjcoach.data.model.PlannerEventKind
import com.prilatix.bjjcoach.shared.SubmitState
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel for the event form. Handles both create and edit flows.
 *
 * - If [editingId] is `null`: create mode, starting from the default form state.
 * - Otherwise the event is loaded from the repository; on failure the load error is
 *   surfaced through [loadState].
 */
class EventFormViewModel(
    /**
     * Optional ID of the event to load for editing. Null → create mode.
     */
    val editingId: String?,
    private val initialCompetition: Boolean = false,
    private val repository: EventsRepository = EventsRepository(),
) : ViewModel() {
    // ── Form state ─────────────────────────────────────────────────────────

    private val _formState = MutableStateFlow(EventFormState.default(initialCompetition))
    val formState: StateFlow<EventFormState> = _formState.asStateFlow()

    // ── Submit state ───────────────────────────────────────────────────────

    private val _submitState = MutableStateFlow<SubmitState<PlannerEvent>>(SubmitState.Idle)

    val submitState: StateFlow<SubmitState<PlannerEvent>> = _submitState.asStateFlow()

    private var submitJob: Job? = null

    // ── Edit-mode load state ───────────────────────────────────────────────

    /**
     * Load progress of the event being edited. Always [LoadState.Ready] in create mode.
     */
    private val _loadState =
        MutableStateFlow<LoadState>(if (editingId == null) LoadState.Ready else LoadState.Loading)
    val loadState: StateFlow<LoadState> = _loadState.asStateFlow()

    sealed interface LoadState {
        data object Ready : LoadState

        data object Loading : LoadState

        data class Error(
            val message: String,
        ) : LoadState
    }

    // ── Delete state ───────────────────────────────────────────────────────

    private val _deleteState = MutableStateFlow<SubmitState<Unit>>(SubmitState.Idle)
    val deleteState: StateFlow<SubmitState<Unit>> = _deleteState.asStateFlow()

    private var deleteJob: Job? = null

    // ── Init: load existing if editing ────────────────────────────────────

    init {
        if (editingId != null) {
            // Create mode never calls the repository here and stays Ready from construction.
            loadExisting(editingId)
        }
    }

    private fun loadExisting(id: String) {
        viewModelScope.launch {
            _loadState.value = LoadState.Loading
            when (val result = repository.get(id)) {
                is AppResult.Success -> {
                    // Replaces the whole form, so edits typed while loading are overwritten by the
                    // stored event.
                    _formState.value = EventFormState.fromDomain(result.data)
                    _loadState.value = LoadState.Ready
                }
                is AppResult.Failure -> {
                    _loadState.value = LoadState.Error(result.error.userMessage())
                }
            }
        }
    }

    // ── Field update helpers ───────────────────────────────────────────────

    fun updateTitle(value: String) {
        _formState.value = _formState.value.copy(title = value)
    }

    fun updateLocation(value: String) {
        _formState.value = _formState.value.copy(location = value)
    }

    fun updateLocationUrl(value: String) {
        _formState.value = _formState.value.copy(locationUrl = value)
    }

    fun updateNotes(value: String) {
        _formState.value = _formState.value.copy(notes = value)
    }

    fun updateDate(value: LocalDate) {
        _formState.value = _formState.value.copy(date = value)
    }

    fun updateStartTime(value: LocalTime) {
        // The end time moves with the start, keeping the chosen duration.
        val current = _formState.value
        _formState.value = current.copy(startTime = value, endTime = value.plusMinutes(current.durationMinutes.toLong()))
    }

    fun updateEndTime(value: LocalTime?) {
        _formState.value = _formState.value.copy(endTime = value)
    }

    fun updateDuration(minutes: Int) {
        val current = _formState.value
        // End time is start plus duration, e.g. 18:00 with 90 gives 19:30; LocalTime wraps past
        // midnight, so 23:00 with 120 gives 01:00.
        val newEnd = current.startTime.plusMinutes(minutes.toLong())
        _formState.value = current.copy(durationMinutes = minutes, endTime = newEnd)
    }

    fun updateAllDay(value: Boolean) {
        _formState.value = _formState.value.copy(allDay = value)
    }

    /**
     * The competition flag is derived from the kind, so the two never disagree after this call.
     */
    fun updateKind(value: PlannerEventKind) {
        val current = _formState.value
        _formState.value =
            current.copy(
                eventKind = value,
                isCompetition = value == PlannerEventKind.Competition,
            )
    }

    /**
     * Clearing the flag resets the kind to Seminar, not to the kind held before it was set.
     */
    fun updateIsCompetition(value: Boolean) {
        val current = _formState.value
        _formState.value =
            current.copy(
                isCompetition = value,
                eventKind = if (value) PlannerEventKind.Competition else PlannerEventKind.Seminar,
            )
    }

    fun updateAttendees(memberIds: List<String>) {
        _formState.value = _formState.value.copy(attendeeIds = memberIds)
    }

    /**
     * Keeps only digits and '.' from [value]; the cost is stored as a string.
     */
    fun updateCost(value: String) {
        // For example "$12.50" becomes "12.50"; repeated dots such as "1.2.3" pass through
        // unchanged.
        val digitsOnly = value.filter { it.isDigit() || it == '.' }
        _formState.value = _formState.value.copy(costText = digitsOnly)
    }

    // ── Submit ─────────────────────────────────────────────────────────────

    fun submit() {
        val state = _formState.value
        // An invalid form returns without touching submitState, so no Submitting or Error is
        // shown.
        if (!state.isValid) return

        // A create already sent can't be called back, so a second tap while it runs is ignored.
        if (editingId == null && _submitState.value is SubmitState.Submitting) return
        // Cancelling the previous edit means only the latest submit can write a result.
        submitJob?.cancel()
        _submitState.value = SubmitState.Submitting
        submitJob =
            viewModelScope.launch {
                // Built from the state read before launch; edits made while submitting are not
                // sent.
                val request = state.toRequest()
                val result =
                    if (editingId == null) {
                        repository.create(request)
                    } else {
                        repository.update(editingId, request)
                    }
                _submitState.value =
                    when (result) {
                        is AppResult.Success -> {
                            // Listeners are notified only on success, before Success is published.
                            FeatureRefreshBus.notifyEventsChanged()
                            SubmitState.Success(result.data)
                        }
                        is AppResult.Failure -> SubmitState.Error(result.error.userMessage())
                    }
            }
    }

    fun delete() {
        // Delete is a no-op in create mode since there is nothing stored to remove.
        if (editingId == null) return
        // A delete already in flight is kept rather than restarted, unlike an edit's submit which
        // cancels and relaunches.
        if (_deleteState.value is SubmitState.Submitting) return

        deleteJob?.cancel()
        _deleteState.value = SubmitState.Submitting
        deleteJob =
            viewModelScope.launch {
                _deleteState.value =
                    when (val result = repository.delete(editingId)) {
                        is AppResult.Success -> {
                            FeatureRefreshBus.notifyEventsChanged()
                            SubmitState.Success(Unit)
                        }
                        is AppResult.Failure -> SubmitState.Error(result.error.userMessage())
                    }
            }
    }

    /**
     * Only Success is reset to Idle; an Error stays until the next submit. A new-event form is
     * emptied, so it does not reopen with the saved entry.
     */
    fun consumeSuccess() {
        if (_submitState.value is SubmitState.Success) {
            _submitState.value = SubmitState.Idle
            if (editingId == null) _formState.value = EventFormState.default(initialCompetition)
        }
    }
}

/**
 * Two-digit 24-hour clock, e.g. 09:05 or 18:30.
 */
private val timeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")
