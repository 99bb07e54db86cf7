/*
 * Checks how FinanceRepository maps HTTP outcomes to results, using a JDK HttpServer on a free
 * local port. The server answers each request with the next entry of answers, so a test queues one
 * reply for each call it makes, in the same order. Before each test, ServerConfig.backendBaseUrl
 * is pointed at the server; it is restored afterwards. A CountingClient records sign-out requests
 * instead of carrying them out.
 */
package com.prilatix.bjjcoach.finance

import com.prilatix.bjjcoach.core.AppError
import com.prilatix.bjjcoach.core.AppResult
import com.prilatix.bjjcoach.features.finance.FinanceRepository
import com.prilatix.bjjcoach.networking.BackendApiClient
import com.prilatix.bjjcoach.networking.ServerConfig
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** How FinanceRepository turns the backend's answers into results, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class FinanceRepositoryTest {

    /**
     * Counts scheduleSignOut calls so the 401 handling can be checked without signing anyone out.
     */
    private class CountingClient : BackendApiClient() {
        var signOuts = 0
        override fun scheduleSignOut() {
            signOuts++
        }
    }

    /**
     * Port 0 lets the system choose a free port; startServer reads the real one back.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val api = CountingClient()
    private val repository = FinanceRepository(api)
    /**
     * Saved at construction so stopServer can restore it.
     */
    private val savedUrl = ServerConfig.backendBaseUrl

    /** Each request is answered with the next (status, body) of this list. */
    private val answers = ArrayDeque<Pair<Int, String>>()

    @Before
    fun startServer() {
        server.createContext("/") { exchange ->
            val (status, body) = answers.removeFirst()
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            // Length -1 tells HttpServer that no body follows; otherwise the exact byte count is
            // sent.
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
            exchange.close()
        }
        server.start()
        // Must run before any repository call, since the repository resolves paths against this
        // URL.
        ServerConfig.backendBaseUrl = "http://127.0.0.1:${server.address.port}"
    }

    @After
    fun stopServer() {
        server.stop(0)
        ServerConfig.backendBaseUrl = savedUrl
    }

    private fun answer(status: Int, body: String) = answers.addLast(status to body)

    @Test
    fun successBodiesAreDecodedAndUnreadableOnesAreDecodeErrors() = runBlocking {
        answer(200, """{"data":[{"id":"t1","type":"Expense","amount":12.5,"category":"Rent"}],"total":1}""")
        answer(200, """{"data":{"id":"t1","deleted":true}}""")
        answer(200, """{"data":"nope"}""")

        val listed = repository.listTransactions() as AppResult.Success
        assertEquals(listOf(12.5), listed.data.map { it.amount })
        assertTrue(repository.delete("t1") is AppResult.Success)
        // The third answer gives data as a string where the item is expected, so decoding fails.
        assertTrue((repository.get("t1") as AppResult.Failure).error is AppError.Decode)
    }

    @Test
    fun errorStatusesBecomeTheirErrorsAndOnly401SignsOut() = runBlocking {
        answer(401, """{"message":"expired"}""")
        answer(404, """{"message":"No such item: t9"}""")
        answer(503, "down")

        assertTrue((repository.get("t1") as AppResult.Failure).error is AppError.Unauthenticated)
        // The 401 scheduled exactly one sign-out.
        assertEquals(1, api.signOuts)
        val notFound = (repository.get("t9") as AppResult.Failure).error as AppError.Validation
        // The 404 keeps its status and its raw body.
        assertEquals(404 to """{"message":"No such item: t9"}""", notFound.status to notFound.body)
        val down = (repository.listTransactions() as AppResult.Failure).error as AppError.Server
        assertEquals(503 to "down", down.status to down.body)
        // The count is still one, so the 404 and the 503 did not sign out.
        assertEquals(1, api.signOuts)
    }

    @Test
    fun anUnreachableServerIsANetworkError() = runBlocking {
        // Stopped before any request is made, so the connection itself fails.
        server.stop(0)
        assertTrue((repository.listTransactions() as AppResult.Failure).error is AppError.Network)
    }
}
