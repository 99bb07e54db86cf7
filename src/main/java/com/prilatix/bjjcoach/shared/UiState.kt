package com.prilatix.bjjcoach.shared

import com.prilatix.bjjcoach.core.AppError

/** State of a screen that loads data. */
sealed interface UiState<out T> {
    data object Loading : UiState<Nothing>
    data object Empty : UiState<Nothing>
    data class Success<out T>(val data: T) : UiState<T>
    data class Error(val error: AppError) : UiState<Nothing>
}
