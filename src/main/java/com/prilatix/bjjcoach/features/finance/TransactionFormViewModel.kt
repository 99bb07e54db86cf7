package com.prilatix.bjjcoach.features.finance

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prilatix.bjjcoach.core.AppResult
import com.prilatix.bjjcoach.core.FeatureRefreshBus
import com.prilatix.bjjcoach.core.userMessage
import com.prilatix.bjjcoach.data.model.FinanceTransaction
import com.prilatix.bjjcoach.data.model.PaymentMethod
import com.prilatix.bjjcoach.data.model.TransactionCategory
import com.prilatix.bjjcoach.data.model.TransactionType
import com.prilatix.bjjcoach.shared.SubmitState
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel for the Transaction add/edit form and the delete action.
 *
 * One VM serves both modes:
 *  - **Add** (`editingId == null`): `loadState = Ready` immediately, the
 *    form state is the empty default.
 *  - **Edit** (`editingId != null`): `loadState` flips Loading → Ready /
 *    Error while the transaction is fetched; on success the form state
 *    is hydrated from the response and the original transaction is
 *    retained so [submit] can build the request against it.
 */
class TransactionFormViewModel(
    val editingId: String?,
    private val repository: FinanceRepository = FinanceRepository(),
) : ViewModel() {

    /** Lifecycle of the initial load. */
    sealed interface LoadState {
        data object Ready : LoadState
        data object Loading : LoadState
        data class Error(val message: String) : LoadState
    }

    private val _formState = MutableStateFlow(TransactionFormState.default())
    val formState: StateFlow<TransactionFormState> = _formState.asStateFlow()

    private val _submitState = MutableStateFlow<SubmitState<FinanceTransaction>>(SubmitState.Idle)
    val submitState: StateFlow<SubmitState<FinanceTransaction>> = _submitState.asStateFlow()

    private val _deleteState = MutableStateFlow<SubmitState<Unit>>(SubmitState.Idle)
    val deleteState: StateFlow<SubmitState<Unit>> = _deleteState.asStateFlow()

    /**
     * Edit mode starts as Loading, so the empty default form is never reported as Ready before the
     * fetch begins.
     */
    private val _loadState = MutableStateFlow<LoadState>(
        if (editingId == null) LoadState.Ready else LoadState.Loading,
    )
    val loadState: StateFlow<LoadState> = _loadState.asStateFlow()

    /**
     * In edit mode we keep the canonical entity we hydrated from; it is
     * handed to [TransactionFormState.toRequest] on submit. Null in add
     * mode.
     */
    private var original: FinanceTransaction? = null

    private var submitJob: Job? = null
    private var deleteJob: Job? = null

    init {
        if (editingId != null) loadExisting(editingId)
    }

    private fun loadExisting(id: String) {
        viewModelScope.launch {
            _loadState.value = LoadState.Loading
            when (val result = repository.get(id)) {
                is AppResult.Success -> {
                    original = result.data
                    _formState.value = TransactionFormState.fromDomain(result.data)
                    // Hydrate the form before flipping to Ready, so observers never see Ready
                    // paired with the default fields.
                    _loadState.value = LoadState.Ready
                }
                is AppResult.Failure -> {
                    _loadState.value = LoadState.Error(result.error.userMessage())
                }
            }
        }
    }

    // ---- Field updaters ----------------------------------------------

    /**
     * Updating the category may also force the type when the category
     * has a fixed direction. We propagate that type to the form so the
     * toggle reflects reality without the caller having to know the rule.
     * Categories without a member link clear the selected member.
     */
    fun updateCategory(value: TransactionCategory) {
        val fixedType = value.allowedTransactionType
        // If the category fixes a direction, it overrides the type toggle. If it is null, the
        // current type is kept. The member is cleared to "" rather than null.
        _formState.value = _formState.value.copy(
            category = value,
            type = fixedType ?: _formState.value.type,
            memberId = if (value.showsMemberLink) _formState.value.memberId else "",
            memberName = if (value.showsMemberLink) _formState.value.memberName else null,
        )
    }

    fun updateType(value: TransactionType) {
        _formState.value = _formState.value.copy(type = value)
    }

    /**
     * Filter the amount input to digits and '.' characters.
     */
    fun updateAmount(value: String) {
        // For example, "1,234.5a" becomes "1234.5". Repeated dots such as "1.2.3" are kept as
        // typed. isDigit also accepts non-ASCII Unicode digits.
        _formState.value = _formState.value.copy(
            amount = value.filter { it.isDigit() || it == '.' },
        )
    }

    fun updateMember(memberId: String, memberName: String?) {
        _formState.value = _formState.value.copy(
            memberId = memberId,
            memberName = memberName,
        )
    }

    fun updateDate(value: LocalDate) {
        _formState.value = _formState.value.copy(date = value)
    }

    fun updatePaidForMonth(value: YearMonth) {
        _formState.value = _formState.value.copy(paidForMonth = value)
    }

    fun updatePaymentMethod(value: PaymentMethod?) {
        _formState.value = _formState.value.copy(paymentMethod = value)
    }

    fun updateDescription(value: String) {
        _formState.value = _formState.value.copy(description = value)
    }

    fun updateNotes(value: String) {
        _formState.value = _formState.value.copy(notes = value)
    }

    /** Stores the label shown for the picked receipt. */
    fun updateReceiptUriDisplay(label: String?) {
        _formState.value = _formState.value.copy(receiptDisplay = label)
    }

    // ---- Submit / delete ---------------------------------------------

    fun submit() {
        // Snapshot the form before launching, so edits made while the request is in flight do not
        // change what gets sent.
        val current = _formState.value
        if (!current.isValid) return

        // A create already sent can't be called back, so a second tap while it runs is ignored.
        if (editingId == null && _submitState.value is SubmitState.Submitting) return
        // A repeated edit cancels the earlier request instead of queueing behind it, so only the
        // latest submission can write submitState.
        submitJob?.cancel()
        _submitState.value = SubmitState.Submitting
        submitJob = viewModelScope.launch {
            val body = current.toRequest(original = original)
            // editingId is a val, so the mode chosen at construction holds for every submit.
            val result = if (editingId == null) {
                repository.create(body)
            } else {
                repository.update(editingId, body)
            }
            _submitState.value = when (result) {
                is AppResult.Success -> {
                    // Other screens are notified only after the server accepted the change.
                    FeatureRefreshBus.notifyTransactionsChanged()
                    SubmitState.Success(result.data)
                }
                is AppResult.Failure -> SubmitState.Error(result.error.userMessage())
            }
        }
    }

    fun delete() {
        // Add mode has nothing stored yet, so delete does nothing.
        val id = editingId ?: return
        // A second delete while one is in flight is ignored, and the first keeps running.
        if (_deleteState.value is SubmitState.Submitting) return
        deleteJob?.cancel()
        _deleteState.value = SubmitState.Submitting
        deleteJob = viewModelScope.launch {
            _deleteState.value = when (val result = repository.delete(id)) {
                is AppResult.Success -> {
                    FeatureRefreshBus.notifyTransactionsChanged()
                    SubmitState.Success(Unit)
                }
                is AppResult.Failure -> SubmitState.Error(result.error.userMessage())
            }
        }
    }

    /**
     * Only Success is reset. An Error stays visible until the next submit replaces it. In add mode
     * the form is emptied too, so the next "New transaction" starts blank.
     */
    fun consumeSubmitSuccess() {
        if (_submitState.value is SubmitState.Success) {
            _submitState.value = SubmitState.Idle
            if (editingId == null) _formState.value = TransactionFormState.default()
        }
    }

    fun consumeDeleteSuccess() {
        // Only a completed delete is consumed, so an in-flight delete or an error is left
        // untouched.
        if (_deleteState.value is SubmitState.Success) {
            _deleteState.value = SubmitState.Idle
        }
    }
}
