package com.prilatix.bjjcoach.features.ai

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prilatix.bjjcoach.core.AppResult
import com.prilatix.bjjcoach.data.local.AiDataStore
import com.prilatix.bjjcoach.data.model.ai.AiConversation
import com.prilatix.bjjcoach.shared.UiState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The past AI chats. [conversations] is the device's copy, which the chat also updates after each
 * reply, so it stays on screen while [state] reports a reload.
 */
class AiConversationHistoryViewModel(
    private val repository: AiRepository,
    private val dataStore: AiDataStore,
) : ViewModel() {

    val conversations: StateFlow<List<AiConversation>> = dataStore.conversations

    private val _state = MutableStateFlow<UiState<List<AiConversation>>>(UiState.Loading)
    val state: StateFlow<UiState<List<AiConversation>>> = _state.asStateFlow()

    private var inFlight: Job? = null

    init {
        refresh()
    }

    fun refresh() {
        inFlight?.cancel()
        _state.value = UiState.Loading
        inFlight = viewModelScope.launch {
            _state.value = when (val result = repository.listConversations()) {
                is AppResult.Success -> {
                    dataStore.replaceConversations(result.data)
                    if (result.data.isEmpty()) UiState.Empty else UiState.Success(result.data)
                }
                // The device's copy stays as it was.
                is AppResult.Failure -> UiState.Error(result.error)
            }
        }
    }
}
