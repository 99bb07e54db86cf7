/*
 * Drives the three-step password reset in AuthManager against an in-process HttpServer that
 * records every request it receives. The steps are: request a code, verify it for a temporary
 * token, then confirm the new password with that token. Setup starts the server on a free port,
 * points the shared ServerConfig.backendBaseUrl at it and signs out; teardown restores the URL.
 * One test compares the exact path, Authorization header and JSON body of each call. The other
 * checks that a rejected code, a short password and an unreachable server each reach the caller as
 * a thrown exception.
 */
package com.prilatix.bjjcoach.data.auth

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.prilatix.bjjcoach.core.AppError
import com.prilatix.bjjcoach.managers.AuthManager
import com.prilatix.bjjcoach.networking.ServerConfig
import com.prilatix.bjjcoach.testing.TestStandIns
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Forgot password through AuthManager against a local server answering the backend's reset endpoints. */
@RunWith(RobolectricTestRunner::class)
class PasswordResetTest {
    /**
     * One recorded request; data class equality lets the whole list be compared in a single
     * assertEquals.
     */
    private data class Seen(val path: String, val authorization: String?, val body: String)

    /**
     * The handler runs on the server's dispatcher thread while the test reads from its own, so the
     * list must tolerate concurrent access.
     */
    private val seen = CopyOnWriteArrayList<Seen>()
    private lateinit var server: HttpServer
    private lateinit var savedBaseUrl: String
    private lateinit var auth: AuthManager

    @Before
    fun startServer() {
        // Port 0 asks the OS for any free port; the real one is read back from server.address when
        // the base URL is set.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/auth/password-reset/") { exchange ->
            val body = exchange.requestBody.readBytes().decodeToString()
            val path = exchange.requestURI.path
            seen += Seen(path, exchange.requestHeaders.getFirst("Authorization"), body)
            // Answers by path suffix. Verify succeeds only when the body holds the quoted code
            // 123456, and otherwise returns 400 with a message the client should surface. Any
            // other path (confirm) succeeds.
            val (status, answer) = when {
                path.endsWith("/request") -> 200 to """{"data":{"sent":true}}"""
                path.endsWith("/verify") && "\"123456\"" in body -> 200 to """{"data":{"accessToken":"temp-1"}}"""
                path.endsWith("/verify") -> 400 to """{"message":"Invalid or expired code"}"""
                else -> 200 to """{"data":{"updated":true}}"""
            }
            val bytes = answer.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            // The declared length is the byte count of the encoded answer, sent before the body is
            // written.
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        TestStandIns.start() // before AuthManager.get: the Supabase client keeps the URL it first reads
        // Saved so stopServer can put back the process-wide value for later test classes.
        savedBaseUrl = ServerConfig.backendBaseUrl
        ServerConfig.backendBaseUrl = "http://127.0.0.1:${server.address.port}"
        auth = AuthManager.get(ApplicationProvider.getApplicationContext<Context>())
        runBlocking { auth.signOut() } // a reset starts signed out; an earlier test class may have signed in
    }

    @After
    fun stopServer() {
        server.stop(0)
        ServerConfig.backendBaseUrl = savedBaseUrl
    }

    @Test
    fun resetUsesTheAddressAsSignInDoesAndTheTemporaryToken() = runBlocking {
        // The spaces and capitals are deliberate; the expected bodies below show the address
        // trimmed and lower-cased.
        auth.requestPasswordResetOtp(" Coach@Gym.com ")
        val token = auth.verifyPasswordResetOtp(" Coach@Gym.com ", "123456")
        auth.resetPasswordWithToken(token, "new-password-1")

        assertEquals("temp-1", token)
        // Only confirm carries Authorization, as "Bearer " plus the token verify returned; request
        // and verify go without one.
        assertEquals(
            listOf(
                Seen("/auth/password-reset/request", null, """{"email":"coach@gym.com"}"""),
                Seen("/auth/password-reset/verify", null, """{"email":"coach@gym.com","code":"123456"}"""),
                Seen("/auth/password-reset/confirm", "Bearer temp-1", """{"newPassword":"new-password-1"}"""),
            ),
            seen,
        )
    }

    @Test
    fun failuresReachTheScreenAsExceptions() = runBlocking {
        val wrongCode = runCatching { auth.verifyPasswordResetOtp("coach@gym.com", "000000") }.exceptionOrNull()
        assertTrue(wrongCode is AppError.Validation)
        // The message from the 400 body becomes the exception's message.
        assertEquals("Invalid or expired code", wrongCode!!.message)

        // A short password is refused before anything is sent.
        val short = runCatching { auth.resetPasswordWithToken("temp-1", "short") }.exceptionOrNull()
        assertTrue(short is IllegalArgumentException)
        // Only the failed verify reached the server; the short password produced no request.
        assertEquals(1, seen.size)

        // With the server stopped, the connection is refused, which must map to Network rather
        // than Timeout.
        server.stop(0)
        val offline = runCatching { auth.requestPasswordResetOtp("coach@gym.com") }.exceptionOrNull()
        assertTrue(offline is AppError.Network)
    }
}
