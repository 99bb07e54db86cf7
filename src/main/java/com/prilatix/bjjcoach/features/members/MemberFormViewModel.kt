package com.prilatix.bjjcoach.features.members

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prilatix.bjjcoach.core.AppResult
import com.prilatix.bjjcoach.core.FeatureRefreshBus
import com.prilatix.bjjcoach.core.userMessage
import com.prilatix.bjjcoach.data.model.Member
import com.prilatix.bjjcoach.designsystem.theme.BeltLevel
import com.prilatix.bjjcoach.shared.SubmitState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel for the "add coached member" and "edit coached member" screens.
 *
 * `editingId` is `null` for create mode, or a member ID for edit mode.
 */
class MemberFormViewModel(
    val editingId: String?,
    private val repository: MembersRepository = MembersRepository(),
) : ViewModel() {
    private val _formState = MutableStateFlow(MemberFormState())
    val formState: StateFlow<MemberFormState> = _formState.asStateFlow()

    private val _submitState = MutableStateFlow<SubmitState<Member>>(SubmitState.Idle)
    val submitState: StateFlow<SubmitState<Member>> = _submitState.asStateFlow()

    /** Loading state for the form (only used in edit mode until member is fetched). */
    sealed interface LoadState {
        data object Ready : LoadState
        data object Loading : LoadState
        data class Error(val message: String) : LoadState
    }

    /**
     * Edit mode starts in Loading so the form waits for the fetched member; create mode is Ready
     * at once.
     */
    private val _loadState = MutableStateFlow<LoadState>(
        if (editingId != null) LoadState.Loading else LoadState.Ready,
    )
    val loadState: StateFlow<LoadState> = _loadState.asStateFlow()

    private var submitJob: Job? = null

    init {
        if (editingId != null) loadExisting(editingId)
    }

    private fun loadExisting(id: String) {
        viewModelScope.launch {
            _loadState.value = LoadState.Loading
            when (val result = repository.get(id)) {
                is AppResult.Success -> {
                    // Replaces the whole form, so anything typed before the fetch returns is
                    // overwritten.
                    _formState.value = MemberFormState.fromDomain(result.data)
                    _loadState.value = LoadState.Ready
                }
                is AppResult.Failure -> {
                    // On failure the form keeps its default values.
                    _loadState.value = LoadState.Error(result.error.userMessage())
                }
            }
        }
    }

    fun updateName(value: String) {
        _formState.value = _formState.value.copy(name = value)
    }

    fun updateEmail(value: String) {
        _formState.value = _formState.value.copy(email = value)
    }

    fun updateBelt(value: BeltLevel) {
        _formState.value = _formState.value.copy(belt = value)
    }

    fun submit() {
        // Snapshot taken before launching; edits made while submitting don't change this request.
        val state = _formState.value
        // A blank name is ignored silently, leaving submitState unchanged.
        if (state.name.isBlank()) return

        // A create already sent can't be called back, so a second tap while it runs is ignored.
        if (editingId == null && _submitState.value is SubmitState.Submitting) return
        // Cancel any earlier edit so only the latest request sets submitState.
        submitJob?.cancel()
        _submitState.value = SubmitState.Submitting
        submitJob = viewModelScope.launch {
            val request = state.toRequest()
            val result = if (editingId == null) {
                repository.create(request)
            } else {
                repository.update(editingId, request)
            }
            _submitState.value = when (result) {
                is AppResult.Success -> {
                    // Other screens are told to refresh only after a successful save.
                    FeatureRefreshBus.notifyMembersChanged()
                    SubmitState.Success(result.data)
                }
                is AppResult.Failure -> SubmitState.Error(result.error.userMessage())
            }
        }
    }

    /**
     * Only resets Success, so a call during Submitting or Error has no effect. The new-member form
     * is cleared too.
     */
    fun consumeSuccess() {
        if (_submitState.value is SubmitState.Success) {
            _submitState.value = SubmitState.Idle
            if (editingId == null) _formState.value = MemberFormState()
        }
    }

    fun clearError() {
        if (_submitState.value is SubmitState.Error) {
            _submitState.value = SubmitState.Idle
        }
    }
}
