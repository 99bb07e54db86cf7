/*
 * Wraps the view model's retry call as a no-argument function object.
 */
package com.prilatix.bjjcoach.features.members

internal class RetryAction(private val viewModel: MembersViewModel) {
    operator fun invoke() = viewModel.retry()
}
