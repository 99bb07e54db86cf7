package com.prilatix.bjjcoach.networking

import com.prilatix.bjjcoach.managers.AuthManager
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.http.HttpHeaders
import io.ktor.serialization.kotlinx.json.json
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * JSON of the backend: keys are the DTOs' property names. Unknown keys are skipped and an explicit
 * null in a field with a default takes the default. Defaults are sent too, so a PUT can switch a
 * flag back off or clear a field.
 */
internal val BackendJson = Json {
    ignoreUnknownKeys = true
    coerceInputValues = true
    encodeDefaults = true
}

/**
 * The HTTP client of the backend REST API. Repositories build their requests on [client] and read
 * the status codes themselves (expectSuccess is off). Every request carries the signed-in user's
 * access token, read when the request is sent, so a refreshed token is used at once.
 */
open class BackendApiClient {
    val client: HttpClient = HttpClient(OkHttp) {
        expectSuccess = false
        install(ContentNegotiation) { json(BackendJson) }
        install(HttpTimeout) {
            connectTimeoutMillis = 15_000
            socketTimeoutMillis = 30_000
            requestTimeoutMillis = 30_000
        }
        install(BearerToken)
    }

    private val signOutScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val signOutPending = AtomicBoolean(false)

    fun resolve(path: String): String = ServerConfig.backendBaseUrl + path

    /**
     * Signs the user out after a 401. Several calls failing together start one sign-out; once it
     * has finished, a later 401 starts another.
     */
    open fun scheduleSignOut() {
        if (!signOutPending.compareAndSet(false, true)) return
        signOutScope.launch {
            try {
                AuthManager.peek()?.signOut()
            } finally {
                signOutPending.set(false)
            }
        }
    }
}

/** Adds the user's bearer token unless the request already names one (BackendAuthApi does). */
private val BearerToken = createClientPlugin("BearerToken") {
    onRequest { request, _ ->
        val token = AuthManager.peek()?.accessToken?.value
        if (token != null && !request.headers.contains(HttpHeaders.Authorization)) {
            request.headers.append(HttpHeaders.Authorization, "Bearer $token")
        }
    }
}
