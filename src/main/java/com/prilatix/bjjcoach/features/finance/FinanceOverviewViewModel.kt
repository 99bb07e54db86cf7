/*
 * Keeps a UiState of the finance overview. Each refresh fetches the transactions from
 * FinanceRepository, maps them with toOverview and publishes Loading, then Empty, Success or Error
 * through the overview StateFlow. Construction starts the first load, then reloads on every
 * FeatureRefreshBus.transactions emission, all within viewModelScope.
 */
package com.prilatix.bjjcoach.features.finance

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prilatix.bjjcoach.core.AppResult
import com.prilatix.bjjcoach.core.FeatureRefreshBus
import com.prilatix.bjjcoach.shared.UiState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/** Drives the finance overview: aggregates the fetched transactions by category. */
class FinanceOverviewViewModel(
    private val repository: FinanceRepository = FinanceRepository(),
) : ViewModel() {

    private val _overview = MutableStateFlow<UiState<FinanceOverview>>(UiState.Loading)
    val overview: StateFlow<UiState<FinanceOverview>> = _overview.asStateFlow()

    private var inFlight: Job? = null

    init {
        refresh()
        FeatureRefreshBus.transactions.onEach { refresh() }.launchIn(viewModelScope)
    }

    fun refresh() {
        // Cancelling the previous load stops a slower, older request from overwriting the result
        // of the newer one.
        inFlight?.cancel()
        _overview.value = UiState.Loading
        inFlight = viewModelScope.launch {
            _overview.value = when (val result = repository.listTransactions()) {
                is AppResult.Success -> {
                    val overview = result.data.toOverview()
                    // A successful fetch with no transactions produces no categories and is shown
                    // as Empty rather than Success.
                    if (overview.categories.isEmpty()) UiState.Empty else UiState.Success(overview)
                }
                is AppResult.Failure -> UiState.Error(result.error)
            }
        }
    }

    fun retry() = refresh()
}
