/*
 * Fetches all transactions from the repository, keeps those whose category label matches the given
 * category regardless of case, and publishes them newest first with a summary through a state
 * flow. Each refresh sets Loading first, then Empty, Success or Error. A refresh runs at
 * construction and again on each event from the transactions refresh bus, and retry does the same.
 */
package com.prilatix.bjjcoach.features.finance

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prilatix.bjjcoach.core.AppResult
import com.prilatix.bjjcoach.core.FeatureRefreshBus
import com.prilatix.bjjcoach.data.model.FinanceTransaction
import com.prilatix.bjjcoach.shared.UiState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Loads all transactions for one category label and provides a simple summary
 * for the category screen.
 */
class CategoryTransactionsViewModel(
    private val category: String,
    private val repository: FinanceRepository = FinanceRepository()
) : ViewModel() {
    data class CategoryData(
        val transactions: List<FinanceTransaction>,
        val summary: CategorySummary
    )

    private val _state = MutableStateFlow<UiState<CategoryData>>(UiState.Loading)
    val state: StateFlow<UiState<CategoryData>> = _state.asStateFlow()

    /**
     * Holds the running fetch so that a new refresh cancels it first; otherwise an older, slower
     * fetch could overwrite newer state.
     */
    private var inFlight: Job? = null

    init {
        refresh()

        FeatureRefreshBus.transactions
            .onEach { refresh() }
            .launchIn(viewModelScope)
    }

    fun refresh() {
        inFlight?.cancel()
        _state.value = UiState.Loading

        inFlight = viewModelScope.launch {
            when (val result = repository.listTransactions()) {
                is AppResult.Success -> {
                    // Example: with category "gi", the labels "Gi" and "GI" both match, and the
                    // matches are sorted by date, latest first.
                    val filtered = result.data
                        .filter { it.category.label.equals(category, ignoreCase = true) }
                        .sortedByDescending { it.date }

                    val data = CategoryData(
                        transactions = filtered,
                        summary = filtered.toSummary(label = category)
                    )

                    // A list with no matches yields Empty rather than Success with zero totals.
                    _state.value = if (data.transactions.isEmpty()) {
                        UiState.Empty
                    } else {
                        UiState.Success(data)
                    }
                }

                is AppResult.Failure -> {
                    _state.value = UiState.Error(result.error)
                }
            }
        }
    }

    fun retry() {
        refresh()
    }
}
