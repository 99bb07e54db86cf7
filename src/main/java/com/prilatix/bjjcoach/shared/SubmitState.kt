package com.prilatix.bjjcoach.shared

/** State of a save or delete started from a form or a detail screen. */
sealed interface SubmitState<out T> {
    data object Idle : SubmitState<Nothing>
    data object Submitting : SubmitState<Nothing>
    data class Success<out T>(val data: T) : SubmitState<T>
    data class Error(val message: String) : SubmitState<Nothing>
}
