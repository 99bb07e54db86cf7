/*
 * Turns what the Supabase client throws into short texts for sign-in, sign-up and code
 * verification. Each mapper first matches the server's error code from a RestException, then falls
 * back to common for rate limits, timeouts and connection failures, and only then to its own
 * generic text.
 */
package com.prilatix.bjjcoach.data.auth

import io.github.jan.supabase.exceptions.HttpRequestException
import io.github.jan.supabase.exceptions.RestException
import io.ktor.client.plugins.HttpRequestTimeoutException
import java.io.IOException

/** Short texts for the auth screens from what the Supabase client throws. */
object AuthErrorMapper {
    /**
     * Example: a RestException with error "over_request_rate_limit" matches none of these codes,
     * so common gives the too-many-attempts text.
     */
    fun mapSignIn(error: Throwable): String = when (code(error)) {
        "invalid_credentials", "invalid_grant" -> "Incorrect email or password."
        "email_not_confirmed" -> "Please confirm your email first."
        else -> common(error) ?: "Sign in failed. Please try again."
    }

    fun mapSignUp(error: Throwable): String = when (code(error)) {
        "user_already_exists", "email_exists" -> "An account with this email already exists."
        "weak_password" -> "Password is too weak."
        "email_address_invalid", "validation_failed" -> "Please enter a valid email address."
        "signup_disabled" -> "Sign up is currently disabled."
        else -> common(error) ?: "Sign up failed. Please try again."
    }

    /**
     * "invalid_grant" gets the expired-code text here, while mapSignIn reads the same code as
     * wrong credentials.
     */
    fun mapOtp(error: Throwable): String = when (code(error)) {
        "otp_expired", "invalid_grant" -> "The code is wrong or has expired."
        else -> common(error) ?: "Verification failed. Please try again."
    }

    /** The server's error code, e.g. "invalid_credentials"; null when no response came. */
    private fun code(error: Throwable): String? = (error as? RestException)?.error

    private fun common(error: Throwable): String? = when {
        // Any server code with the "over_" prefix gets this one text, whatever follows the prefix.
        code(error)?.startsWith("over_") == true -> "Too many attempts. Please wait a moment and try again."
        // Checked before the IOException case, so a timeout keeps its own text.
        error is HttpRequestTimeoutException -> "The server took too long to answer. Please try again."
        error is HttpRequestException || error is IOException -> "Can't reach the server. Check your connection."
        else -> null
    }
}
