/*
 * Wraps the view model's submit call in a function object usable wherever a () -> Unit callback is
 * expected.
 */
package com.prilatix.bjjcoach.features.finance.sheets

import com.prilatix.bjjcoach.features.finance.TransactionFormViewModel

private class SubmitTransactionAction(private val viewModel: TransactionFormViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.submit()
    }
}
