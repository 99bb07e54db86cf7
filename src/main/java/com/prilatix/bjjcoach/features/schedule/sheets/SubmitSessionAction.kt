package com.prilatix.bjjcoach.features.schedule.sheets

import com.prilatix.bjjcoach.features.schedule.SessionFormViewModel

// Referência a SessionFormViewModel.submit usada como ação de envio do formulário.
internal class SubmitSessionAction(
    private val viewModel: SessionFormViewModel,
) : () -> Unit {
    /**
     * Lets the action be passed as a plain () -> Unit callback.
     */
    override fun invoke() {
        viewModel.submit()
    }
}
