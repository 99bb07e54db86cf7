package com.prilatix.bjjcoach.testing

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.prilatix.bjjcoach.managers.AuthManager
import com.prilatix.bjjcoach.networking.ServerConfig
import com.prilatix.bjjcoach.stubs.StandIns
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/**
 * Test support: runs the stand-ins of stubs/ in this JVM and signs coaches in through the app's
 * own AuthManager. Call [start] (or [signInNewCoach]) before anything uses AuthManager,
 * NetworkContainer or SupabaseClientProvider: the Supabase client keeps the URL it first read.
 */
object TestStandIns {

    data class TestCoach(val email: String, val password: String, val displayName: String, val gymName: String)

    /** Starts the stand-ins once, on free ports, and points ServerConfig at them. */
    fun start(): StandIns {
        check(StandIns.backend != null || AuthManager.peek() == null) {
            "AuthManager was made before TestStandIns.start(), so its Supabase client does not reach the stand-ins: " +
                "call TestStandIns.start() before AuthManager.get in every test class that signs in or calls the backend"
        }
        val standIns = StandIns.start(backendPort = 0, authPort = 0)
        ServerConfig.backendBaseUrl = standIns.backendUrl
        ServerConfig.supabaseUrl = standIns.authUrl
        return standIns
    }

    /** A coach with a random e-mail whose address is already confirmed; not signed in. */
    fun newCoach(displayName: String = "Test Coach", gymName: String = "Test Gym"): TestCoach {
        val coach = TestCoach("coach-${UUID.randomUUID().toString().take(8)}@test.example", "password-123", displayName, gymName)
        checkNotNull(start().auth).createConfirmedUser(coach.email, coach.password, displayName, gymName)
        return coach
    }

    /**
     * Makes a new coach and signs in through AuthManager (signing out whoever is signed in);
     * returns once the access token is published and the coach id is synced with the backend.
     */
    fun signInNewCoach(context: Context = ApplicationProvider.getApplicationContext()): TestCoach {
        val coach = newCoach()
        val auth = AuthManager.get(context)
        if (auth.isAuthenticated.value) runBlocking { auth.signOut() }
        runBlocking { auth.signIn(coach.email, coach.password) }
        awaitMain { auth.accessToken.value != null && auth.currentUser.value?.coachId != null || auth.error.value != null }
        check(auth.error.value == null) { "sign-in failed: ${auth.error.value}" }
        return coach
    }

    /** Runs the main looper (where the auth service publishes) until [done] holds. */
    fun awaitMain(timeoutMillis: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting on the main looper" }
            Thread.sleep(10)
        }
    }
}
