/*
 * Wraps the detail view model's retry call as a no-argument callback object.
 */
package com.prilatix.bjjcoach.features.members

private class RetryMemberDetailAction(private val viewModel: MemberDetailViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.retry()
    }
}
