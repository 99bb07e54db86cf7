package com.prilatix.bjjcoach.core

/** Short text for error views and forms. */
fun AppError.userMessage(): String = when (this) {
    is AppError.Unauthenticated -> "Your session has expired. Please sign in again."
    // The server's own message ({"message": …} or {"error": …}) says best what was wrong.
    is AppError.Validation -> serverMessage(body) ?: "The request was not accepted. Please check the details."
    is AppError.Server -> "Something went wrong on the server. Please try again."
    is AppError.Network -> "Can't reach the server. Check your connection and try again."
    is AppError.Timeout -> "The server took too long to answer. Please try again."
    is AppError.Decode -> "Unexpected response from the server."
    is AppError.Unknown -> "Something went wrong. Please try again."
}

// Same JVM signature as the extension above, hence the JVM name.
@JvmName("userMessageOf")
fun userMessage(error: AppError): String = error.userMessage()
