/*
 * Wraps a SheetController receiver as a zero-argument function that calls its openAddEvent method
 * when invoked.
 */
package com.prilatix.bjjcoach.features.schedule

import com.prilatix.bjjcoach.features.shell.SheetController

// Bound reference to `sheet::openAddEvent`.
internal class EmptyEventsOpenAddEventRef(receiver: Any) :
    kotlin.jvm.functions.Function0<Any?>,
    kotlin.jvm.internal.FunctionReferenceImpl(
        0,
        receiver,
        SheetController::class.java,
        "openAddEvent",
        "openAddEvent()V",
        0,
    ) {
    /**
     * The receiver is held as Any, so a non-SheetController receiver fails here with
     * ClassCastException.
     */
    override operator fun invoke() = (receiver as SheetController).openAddEvent()
}
