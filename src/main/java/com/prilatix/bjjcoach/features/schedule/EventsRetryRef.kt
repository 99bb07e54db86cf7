/*
 * Wraps an EventsViewModel receiver as a zero-argument function that calls its retry method.
 */
package com.prilatix.bjjcoach.features.schedule

// Bound reference to `viewModel::retry`.
internal class EventsRetryRef(receiver: Any) :
    kotlin.jvm.functions.Function0<Any?>,
    kotlin.jvm.internal.FunctionReferenceImpl(
        0,
        receiver,
        EventsViewModel::class.java,
        "retry",
        "retry()V",
        0,
    ) {
    /**
     * The receiver is held as Any and cast back on each call.
     */
    override operator fun invoke() = (receiver as EventsViewModel).retry()
}
