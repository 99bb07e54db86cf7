/*
 * Loads the merch transaction log into a StateFlow of UiState through listTransactions, at
 * construction and again whenever the merch refresh bus emits. Each refresh cancels the load in
 * flight and shows Loading. It then maps an empty list to Empty, other data to Success and a
 * failure to Error.
 */
package com.prilatix.bjjcoach.features.merch

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prilatix.bjjcoach.core.AppResult
import com.prilatix.bjjcoach.core.FeatureRefreshBus
import com.prilatix.bjjcoach.data.model.MerchDashboardTransaction
import com.prilatix.bjjcoach.shared.UiState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/** Loads the merch sales and restock log, newest first as the backend sends it. */
class MerchSalesViewModel(
    private val repository: MerchRepository = MerchRepository(),
) : ViewModel() {

    private val _sales = MutableStateFlow<UiState<List<MerchDashboardTransaction>>>(UiState.Loading)
    val sales: StateFlow<UiState<List<MerchDashboardTransaction>>> = _sales.asStateFlow()

    /**
     * Only the most recent launch is held, so only that one can be cancelled.
     */
    private var inFlight: Job? = null

    init {
        refresh()
        // A product or sale saved from the shell's sheets reloads the list.
        FeatureRefreshBus.merch.onEach { refresh() }.launchIn(viewModelScope)
    }

    fun refresh() {
        // Without this cancel, a reload from the bus racing an earlier one could let the older
        // list land last.
        inFlight?.cancel()
        _sales.value = UiState.Loading
        inFlight = viewModelScope.launch {
            _sales.value = when (val result = repository.listTransactions()) {
                is AppResult.Success -> if (result.data.isEmpty()) UiState.Empty else UiState.Success(result.data)
                is AppResult.Failure -> UiState.Error(result.error)
            }
        }
    }

    fun retry() = refresh()
}
