/*
 * Loads members and training groups from the repository into two observable UI states, each
 * starting as Loading. A refresh runs when the view model is created and again each time the
 * members refresh bus emits. Each refresh cancels the previous load, resets both states to
 * Loading, then fills members first and groups second.
 */
package com.prilatix.bjjcoach.features.members

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.prilatix.bjjcoach.core.AppResult
import com.prilatix.bjjcoach.core.FeatureRefreshBus
import com.prilatix.bjjcoach.data.model.Member
import com.prilatix.bjjcoach.data.model.TrainingGroup
import com.prilatix.bjjcoach.shared.UiState

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/** Backs the Members tab: members and training groups. */
class MembersViewModel(
    private val repository: MembersRepository = MembersRepository(),
) : ViewModel() {
    private val _members = MutableStateFlow<UiState<List<Member>>>(UiState.Loading)
    val members: StateFlow<UiState<List<Member>>> = _members.asStateFlow()

    private val _groups = MutableStateFlow<UiState<List<TrainingGroup>>>(UiState.Loading)
    val groups: StateFlow<UiState<List<TrainingGroup>>> = _groups.asStateFlow()

    /**
     * Holds the current load so that a newer refresh can cancel it. Without this, an older, slower
     * load could overwrite fresher results.
     */
    private var inFlight: Job? = null

    init {
        refresh()
        FeatureRefreshBus.members.onEach { refresh() }.launchIn(viewModelScope)
    }

    fun refresh() {
        inFlight?.cancel()
        _members.value = UiState.Loading
        _groups.value = UiState.Loading
        inFlight = viewModelScope.launch {
            // Groups are fetched only after the members call has returned. A successful but empty
            // list becomes Empty rather than a Success holding no items.
            _members.value = when (val result = repository.list()) {
                is AppResult.Success -> if (result.data.isEmpty()) UiState.Empty else UiState.Success(result.data)
                is AppResult.Failure -> UiState.Error(result.error)
            }
            _groups.value = when (val result = repository.listGroups()) {
                is AppResult.Success -> if (result.data.isEmpty()) UiState.Empty else UiState.Success(result.data)
                is AppResult.Failure -> UiState.Error(result.error)
            }
        }
    }

    fun retry() = refresh()

    /**
     * Returns null while members are Loading, Empty or Error, and also when no loaded member has
     * this id.
     */
    fun memberById(id: String): Member? = (_members.value as? UiState.Success)?.data?.firstOrNull { it.id == id }
}
