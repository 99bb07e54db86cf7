/*
 * Loads one merch record into a StateFlow of UiState. refresh runs once at construction and again
 * on retry: it shows Loading, then calls load with the repository as receiver and turns its
 * AppResult into Success or Error. Empty is never emitted here; an empty result counts as Success.
 */
package com.prilatix.bjjcoach.features.merch

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prilatix.bjjcoach.core.AppResult
import com.prilatix.bjjcoach.shared.UiState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Loads one merch record (a product or a sale) by id through [load]. */
class MerchDetailViewModel<T>(
    private val load: suspend MerchRepository.() -> AppResult<T>,
    private val repository: MerchRepository = MerchRepository(),
) : ViewModel() {

    private val _item = MutableStateFlow<UiState<T>>(UiState.Loading)
    val item: StateFlow<UiState<T>> = _item.asStateFlow()

    private var inFlight: Job? = null

    init {
        refresh()
    }

    fun refresh() {
        // Cancels any load still running, so a slower earlier call does not replace the newer
        // result.
        inFlight?.cancel()
        _item.value = UiState.Loading
        inFlight = viewModelScope.launch {
            _item.value = when (val result = repository.load()) {
                is AppResult.Success -> UiState.Success(result.data)
                is AppResult.Failure -> UiState.Error(result.error)
            }
        }
    }

    fun retry() = refresh()
}
