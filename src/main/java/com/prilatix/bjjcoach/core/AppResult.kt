package com.prilatix.bjjcoach.core

/**
 * Outcome of a repository call. Failure is an AppResult<Nothing>, so a failure of one call can be
 * returned as the result of another whatever its data type.
 */
sealed interface AppResult<out T> {
    data class Success<out T>(val data: T) : AppResult<T>
    data class Failure(val error: AppError) : AppResult<Nothing>
}
