/*
 * Checks the user-facing text of each AppError kind and how mapTransportError sorts exceptions
 * thrown before any response arrives. The first test wants seven distinct texts and no server
 * details for a 5xx. The second wants a 4xx body's own message shown when it is a JSON string,
 * with a general text otherwise. The third wants timeouts, network failures and other throwables
 * each in their own kind, and cancellation to escape instead of becoming an error.
 */
package com.prilatix.bjjcoach.core

import com.prilatix.bjjcoach.networking.mapTransportError
import io.ktor.client.plugins.HttpRequestTimeoutException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.cancellation.CancellationException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AppErrorTest {
    @Test
    fun eachErrorKindHasItsOwnText() {
        val texts = listOf(
            AppError.Unauthenticated(),
            AppError.Validation(422, ""),
            AppError.Server(500, "boom"),
            AppError.Network("refused"),
            AppError.Timeout(),
            AppError.Decode("bad json"),
            AppError.Unknown("?"),
        ).map { it.userMessage() }
        // If any two kinds shared a text, the set would be smaller than the list of seven.
        assertEquals(texts.size, texts.toSet().size)
        assertTrue(texts[0].contains("sign in", ignoreCase = true))
        // The server's details are not shown for a 5xx.
        assertTrue("boom" !in texts[2])
    }

    @Test
    fun validationShowsTheServersOwnMessage() {
        assertEquals("Name is required", AppError.Validation(400, """{"message":"Name is required"}""").userMessage())
        // Uses the top-level userMessage(error) form, and the "error" key as an alternative to
        // "message".
        assertEquals("Unknown id", userMessage(AppError.Validation(404, """{"error":"Unknown id"}""")))
        // Not JSON, or no message in it: the general text.
        val general = AppError.Validation(400, "").userMessage()
        assertEquals(general, AppError.Validation(400, "<html>Bad</html>").userMessage())
        // A message that is not a string (42) counts as no message.
        assertEquals(general, AppError.Validation(400, """{"message":42}""").userMessage())
    }

    @Test
    fun transportFailuresAreSortedAndCancellationPassesThrough() {
        // ConnectException and UnknownHostException are IOException subclasses that are not
        // timeouts, so both land in the Network branch.
        assertTrue(mapTransportError(ConnectException("refused")) is AppError.Network)
        assertTrue(mapTransportError(UnknownHostException("nowhere")) is AppError.Network)
        assertTrue(mapTransportError(HttpRequestTimeoutException("http://x", 10)) is AppError.Timeout)
        assertTrue(mapTransportError(SocketTimeoutException("read")) is AppError.Timeout)
        assertTrue(mapTransportError(IllegalStateException("bad body")) is AppError.Unknown)
        val cancelled = CancellationException("left the screen")
        val thrown = runCatching { mapTransportError(cancelled) }.exceptionOrNull()
        // Identity, not just type: the same CancellationException instance must come back out,
        // neither wrapped nor mapped.
        assertTrue(thrown === cancelled)
    }
}
