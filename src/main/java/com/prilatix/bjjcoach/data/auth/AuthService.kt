package com.prilatix.bjjcoach.data.auth

import kotlinx.coroutines.flow.StateFlow

/**
 * Sign-in state and account actions. Calls that report through [error] (sign in, sign up, sign-up
 * code) don't throw; the password-reset calls, resend and delete throw on failure.
 */
interface AuthService {
    val isLoading: StateFlow<Boolean>
    /** True until the stored session has been restored or found missing at start. */
    val isRestoringSession: StateFlow<Boolean>
    val isAuthenticated: StateFlow<Boolean>
    val currentUser: StateFlow<AuthUser?>
    /** The current access token, for the backend's Authorization header. */
    val accessToken: StateFlow<String?>
    val needsEmailVerification: StateFlow<Boolean>
    val pendingVerificationEmail: StateFlow<String?>
    val error: StateFlow<String?>

    suspend fun restoreSession()
    suspend fun signIn(email: String, password: String)
    suspend fun signUp(email: String, password: String, displayName: String, gymName: String?)
    suspend fun signOut()
    suspend fun deleteAccount()
    suspend fun verifySignupOtp(email: String, code: String)
    suspend fun requestPasswordResetOtp(email: String)
    /** Returns the temporary access token that [resetPasswordWithToken] needs. */
    suspend fun verifyPasswordResetOtp(email: String, code: String): String
    suspend fun resetPasswordWithToken(temporaryAccessToken: String, newPassword: String)
    suspend fun resendVerificationEmail(email: String)
    fun clearError()
}
