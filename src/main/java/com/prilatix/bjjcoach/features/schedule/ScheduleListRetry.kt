/*
 * Callback object that forwards each invocation to the view model's retry.
 */
package com.prilatix.bjjcoach.features.schedule

private class ScheduleListRetry(
    private val viewModel: ScheduleViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.retry()
    }
}
