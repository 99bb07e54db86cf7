/*
 * Loads one transaction by id into a UiState and deletes it through a separate SubmitState, both
 * via FinanceRepository in viewModelScope. Loading restarts on construction, on retry and on each
 * FeatureRefreshBus.transactions emission, cancelling any earlier load. A successful delete calls
 * FeatureRefreshBus.notifyTransactionsChanged before publishing Success. A delete error stays
 * until clearDeleteError resets it to Idle.
 */
package com.prilatix.bjjcoach.features.finance

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prilatix.bjjcoach.core.AppResult
import com.prilatix.bjjcoach.core.FeatureRefreshBus
import com.prilatix.bjjcoach.core.userMessage
import com.prilatix.bjjcoach.data.model.FinanceTransaction
import com.prilatix.bjjcoach.shared.SubmitState
import com.prilatix.bjjcoach.shared.UiState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class TransactionDetailViewModel(
    private val transactionId: String,
    private val repository: FinanceRepository = FinanceRepository(),
) : ViewModel() {

    private val _transaction = MutableStateFlow<UiState<FinanceTransaction>>(UiState.Loading)
    val transaction: StateFlow<UiState<FinanceTransaction>> = _transaction.asStateFlow()

    private val _deleteState = MutableStateFlow<SubmitState<Unit>>(SubmitState.Idle)
    val deleteState: StateFlow<SubmitState<Unit>> = _deleteState.asStateFlow()

    private var inFlight: Job? = null
    private var deleteJob: Job? = null

    init {
        refresh()
        FeatureRefreshBus.transactions.onEach { refresh() }.launchIn(viewModelScope)
    }

    fun refresh() {
        // Only the newest load may publish, so a stale response cannot replace the current one.
        inFlight?.cancel()
        _transaction.value = UiState.Loading
        inFlight = viewModelScope.launch {
            _transaction.value = when (val result = repository.get(transactionId)) {
                is AppResult.Success -> UiState.Success(result.data)
                is AppResult.Failure -> UiState.Error(result.error)
            }
        }
    }

    fun retry() = refresh()

    /** Ignored while a delete is already submitting. Notifies transaction listeners on success. */
    fun delete() {
        // Repeated taps while Submitting return here, so only one delete request runs at a time.
        // From Idle, Success or Error, a new attempt starts.
        if (_deleteState.value is SubmitState.Submitting) return
        deleteJob?.cancel()
        _deleteState.value = SubmitState.Submitting
        deleteJob = viewModelScope.launch {
            // Failures become a user-facing message string here, while load errors keep the raw
            // error.
            _deleteState.value = when (val result = repository.delete(transactionId)) {
                is AppResult.Success -> {
                    FeatureRefreshBus.notifyTransactionsChanged()
                    SubmitState.Success(Unit)
                }
                is AppResult.Failure -> SubmitState.Error(result.error.userMessage())
            }
        }
    }

    fun clearDeleteError() {
        // Only an Error is cleared; Submitting and Success stay as they are.
        if (_deleteState.value is SubmitState.Error) _deleteState.value = SubmitState.Idle
    }
}
