/*
 * Adapts the Supabase auth client to AuthService, covering sign-in, sign-up, signup OTP checks,
 * password reset and account deletion, and publishes auth state as read-only StateFlows. The init
 * block starts a collector on the client's session status: Authenticated goes to handleSession and
 * NotAuthenticated goes to handleSignedOut. As a result, most state changes after a successful
 * sign-in come from that collector rather than from signIn itself. handleSession then launches a
 * background fetch of the coach id, which is written to the SessionStore and merged into
 * currentUser. Each method that takes an email trims and lowercases it first.
 */
package com.prilatix.bjjcoach.data.auth

import android.content.Context
import io.github.jan.supabase.gotrue.OtpType
import io.github.jan.supabase.gotrue.SessionStatus
import io.github.jan.supabase.gotrue.auth
import io.github.jan.supabase.gotrue.providers.builtin.Email
import io.github.jan.supabase.gotrue.user.UserSession
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * The defaults build the store from the given context and create a new backend client, and callers
 * can pass their own instead.
 */
class SupabaseAuthService(
    context: Context,
    private val sessionStore: SessionStore = SessionStore(context),
    private val backend: BackendAuthApi = BackendAuthApi()
) : AuthService {
    private val supabase = SupabaseClientProvider.client
    private val auth = supabase.auth

    /**
     * SupervisorJob keeps the long-running session collector alive when a launched coach-id sync
     * fails. Main.immediate runs flow updates on the main thread without a re-dispatch when the
     * caller is already on it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Starts true so observers treat the service as busy until the first session status arrives.
     */
    private val _isLoading = MutableStateFlow(true)
    override val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Goes false on Authenticated, NotAuthenticated or NetworkError and is never set back to true.
     */
    private val _isRestoringSession = MutableStateFlow(true)
    override val isRestoringSession: StateFlow<Boolean> = _isRestoringSession.asStateFlow()

    private val _isAuthenticated = MutableStateFlow(false)
    override val isAuthenticated: StateFlow<Boolean> = _isAuthenticated.asStateFlow()

    private val _currentUser = MutableStateFlow<AuthUser?>(null)
    override val currentUser: StateFlow<AuthUser?> = _currentUser.asStateFlow()

    private val _accessToken = MutableStateFlow<String?>(null)
    override val accessToken: StateFlow<String?> = _accessToken.asStateFlow()

    private val _needsEmailVerification = MutableStateFlow(false)
    override val needsEmailVerification: StateFlow<Boolean> =
        _needsEmailVerification.asStateFlow()

    private val _pendingVerificationEmail = MutableStateFlow<String?>(null)
    override val pendingVerificationEmail: StateFlow<String?> =
        _pendingVerificationEmail.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    override val error: StateFlow<String?> = _error.asStateFlow()

    init {
        scope.launch {
            observeSessionStatus()
        }
    }

    private suspend fun observeSessionStatus() {
        // Collection suspends for the whole life of the scope, so this coroutine does not finish
        // while the client keeps emitting.
        auth.sessionStatus.collect { status ->
            when (status) {
                is SessionStatus.Authenticated -> {
                    // The session is applied before loading is cleared, so observers never see
                    // loading end while isAuthenticated is still false.
                    handleSession(status.session)
                    _isLoading.value = false
                    _isRestoringSession.value = false
                }

                is SessionStatus.NotAuthenticated -> {
                    _isLoading.value = false
                    _isRestoringSession.value = false
                    handleSignedOut()
                }

                is SessionStatus.LoadingFromStorage -> {
                    _isLoading.value = true
                }

                is SessionStatus.NetworkError -> {
                    // A network error only ends loading and leaves any existing token and user
                    // untouched.
                    _isLoading.value = false
                    _isRestoringSession.value = false
                }
            }
        }
    }

    override suspend fun restoreSession() {
        // With a session present, nothing is done here and the collector clears loading instead.
        if (auth.currentSessionOrNull() == null) {
            _isLoading.value = false
        }
    }

    override suspend fun signIn(email: String, password: String) {
        _isLoading.value = true
        _error.value = null
        val normalizedEmail = email.trim().lowercase()
        try {
            auth.signInWith(Email) {
                this.email = normalizedEmail
                this.password = password
            }
        } catch (error: CancellationException) {
            // Loading is reset before the cancellation is rethrown, so the coroutine still cancels
            // normally without leaving the UI stuck busy.
            _isLoading.value = false
            throw error
        } catch (error: Throwable) {
            _error.value = AuthErrorMapper.mapSignIn(error)
            _isLoading.value = false
        }
    }

    override suspend fun signUp(
        email: String,
        password: String,
        displayName: String,
        gymName: String?
    ) {
        _isLoading.value = true
        _error.value = null
        val normalizedEmail = email.trim().lowercase()
        // The length check runs after loading is set, so it clears loading itself before
        // returning.
        if (password.length < 8) {
            _error.value = "Password must be at least 8 characters."
            _isLoading.value = false
            return
        }
        try {
            val metadata = buildJsonObject {
                put("display_name", JsonPrimitive(displayName))
                // A null gym name is stored in the metadata as an empty string.
                put("gym_name", JsonPrimitive(gymName ?: ""))
            }
            auth.signUpWith(Email) {
                this.email = normalizedEmail
                this.password = password
                this.data = metadata
            }
            val session = auth.currentSessionOrNull()
            // No session right after sign-up means the account needs an emailed code, which
            // verifySignupOtp later consumes.
            if (session == null) {
                _pendingVerificationEmail.value = normalizedEmail
                _needsEmailVerification.value = true
            } else {
                // Backend profile sync is best-effort; its failure doesn't fail the sign-up.
                runCatching {
                    val coachId = backend.fetchCoachId(session.accessToken)
                    if (coachId != null) {
                        sessionStore.coachId = coachId
                        // The gym id is set to the same value as the coach id.
                        sessionStore.currentGymId = coachId
                        backend.updateCoachProfile(session.accessToken, displayName, gymName)
                    }
                }
            }
        } catch (error: CancellationException) {
            _isLoading.value = false
            throw error
        } catch (error: Throwable) {
            _error.value = AuthErrorMapper.mapSignUp(error)
        }
        // Reached after success and after any non-cancellation failure, so loading always ends
        // here.
        _isLoading.value = false
    }

    override suspend fun signOut() {
        _isLoading.value = true
        // A failed remote sign-out is ignored, and the local store and state are cleared
        // regardless.
        runCatching { auth.signOut() }
        sessionStore.clear()
        handleSignedOut()
        _isLoading.value = false
    }

    override suspend fun deleteAccount() {
        _isLoading.value = true
        _error.value = null
        try {
            val token = auth.currentSessionOrNull()?.accessToken
                ?: throw IllegalStateException("No active session to delete account for.")
            backend.deleteAccount(token)
            // Sign-out is attempted only after the backend deletion call returns without throwing.
            runCatching { auth.signOut() }
            sessionStore.clear()
            handleSignedOut()
            _isLoading.value = false
        } catch (error: CancellationException) {
            _isLoading.value = false
            throw error
        } catch (error: Throwable) {
            _error.value = "Account deletion failed: ${error.message ?: error::class.simpleName}"
            _isLoading.value = false
            // Unlike signIn, the failure is also rethrown after error is set, so callers must
            // catch it.
            throw error
        }
    }

    override suspend fun verifySignupOtp(email: String, code: String) {
        _isLoading.value = true
        _error.value = null
        val normalizedEmail = email.trim().lowercase()
        try {
            auth.verifyEmailOtp(
                type = OtpType.Email.SIGNUP,
                email = normalizedEmail,
                token = code
            )
            _pendingVerificationEmail.value = null
            _needsEmailVerification.value = false
        } catch (error: CancellationException) {
            _isLoading.value = false
            throw error
        } catch (error: Throwable) {
            _error.value = AuthErrorMapper.mapOtp(error)
        }
        _isLoading.value = false
    }

    override suspend fun requestPasswordResetOtp(email: String) {
        // Not tracked through isLoading or error, so backend exceptions reach the caller directly.
        backend.requestPasswordResetOtp(email.trim().lowercase())
    }

    override suspend fun verifyPasswordResetOtp(email: String, code: String): String {
        // The returned token is the temporaryAccessToken that resetPasswordWithToken expects.
        return backend.verifyPasswordResetOtp(email.trim().lowercase(), code).accessToken
    }

    override suspend fun resetPasswordWithToken(temporaryAccessToken: String, newPassword: String) {
        // Applies the same 8-character minimum as signUp but reports it by throwing instead of
        // setting error.
        if (newPassword.length < 8) {
            throw IllegalArgumentException("Password must be at least 8 characters.")
        }
        backend.resetPasswordWithToken(temporaryAccessToken, newPassword)
    }

    override suspend fun resendVerificationEmail(email: String) {
        val normalizedEmail = email.trim().lowercase()
        auth.resendEmail(OtpType.Email.SIGNUP, normalizedEmail)
    }

    override fun clearError() {
        _error.value = null
    }

    /**
     * The user id falls back to an empty string when the session has no user. coachId comes from
     * the store and may be stale until the sync below finishes.
     */
    private fun handleSession(session: UserSession) {
        _accessToken.value = session.accessToken
        _isAuthenticated.value = true
        _needsEmailVerification.value = false
        _pendingVerificationEmail.value = null
        val user = session.user
        _currentUser.value = AuthUser(
            id = user?.id ?: "",
            email = user?.email,
            coachId = sessionStore.coachId
        )
        scope.launch {
            syncCoachIdWithBackend(session.accessToken)
        }
    }

    private suspend fun syncCoachIdWithBackend(accessToken: String) {
        // Any fetch failure becomes null, which keeps the stored coach id unchanged.
        val coachId = runCatching { backend.fetchCoachId(accessToken) }.getOrNull()
        if (coachId != null) {
            sessionStore.coachId = coachId
            sessionStore.currentGymId = coachId
            // If sign-out cleared the user during the fetch, copy on null leaves currentUser null.
            _currentUser.value = _currentUser.value?.copy(coachId = coachId)
        }
    }

    /**
     * Leaves isLoading and error as they are, so each caller manages those itself.
     */
    private fun handleSignedOut() {
        _isAuthenticated.value = false
        _accessToken.value = null
        _currentUser.value = null
        _needsEmailVerification.value = false
        _pendingVerificationEmail.value = null
    }
}
