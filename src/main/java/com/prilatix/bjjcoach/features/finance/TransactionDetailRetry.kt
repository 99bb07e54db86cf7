package com.prilatix.bjjcoach.features.finance

import kotlin.jvm.internal.FunctionReferenceImpl

/** Function reference to [TransactionDetailViewModel.retry], used by the detail screen's retry action. */
internal class TransactionDetailRetry(target: TransactionDetailViewModel) :
    FunctionReferenceImpl(0, target, TransactionDetailViewModel::class.java, "retry", "retry()V", 0),
    () -> Any? {
    /**
     * The receiver is the target passed to the constructor. Arity 0 matches the () -> Unit
     * signature.
     */
    override fun invoke() {
        (receiver as TransactionDetailViewModel).retry()
    }
}
