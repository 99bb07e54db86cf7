/*
 * Calls the backend's account endpoints with the Ktor client from BackendApiClient. Every public
 * call goes through send, which builds the request with an optional bearer and JSON body, turns
 * failures before a response into AppError via mapTransportError, decodes a 2xx body as the asked
 * type and maps other statuses to AppError subclasses. Calls that only need success read the body
 * as a JsonElement and drop it.
 */
package com.prilatix.bjjcoach.data.auth

import com.prilatix.bjjcoach.core.AppError
import com.prilatix.bjjcoach.data.dto.DataEnvelope
import com.prilatix.bjjcoach.networking.BackendApiClient
import com.prilatix.bjjcoach.networking.NetworkContainer
import com.prilatix.bjjcoach.networking.applyJsonBody
import com.prilatix.bjjcoach.networking.mapTransportError
import com.prilatix.bjjcoach.networking.safeBodyText
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * The backend's account endpoints: the coach profile behind a Supabase user, account deletion and
 * the password reset by e-mail code. Every call throws an [AppError] on failure.
 */
class BackendAuthApi(private val api: BackendApiClient = NetworkContainer.backend) {

    /**
     * Every field defaults to null, so a profile response lacking any of them still decodes; the
     * PUT reuses it as its body with id left null.
     */
    @Serializable
    private data class CoachProfile(val id: String? = null, val displayName: String? = null, val gymName: String? = null)

    @Serializable
    private data class EmailBody(val email: String)

    @Serializable
    private data class CodeBody(val email: String, val code: String)

    @Serializable
    private data class NewPasswordBody(val newPassword: String)

    /** The temporary token a verified reset code gives. */
    @Serializable
    data class PasswordResetToken(val accessToken: String)

    /**
     * Null when the profile has no id; the token passed in is sent as the bearer.
     */
    suspend fun fetchCoachId(accessToken: String): String? =
        send<DataEnvelope<CoachProfile>>(HttpMethod.Get, "/coach/me", accessToken).data.id

    suspend fun updateCoachProfile(accessToken: String, displayName: String, gymName: String?) {
        send<JsonElement>(HttpMethod.Put, "/coach/me", accessToken, CoachProfile(displayName = displayName, gymName = gymName))
    }

    /** Deletes the coach's data and the auth user. */
    suspend fun deleteAccount(accessToken: String) {
        send<JsonElement>(HttpMethod.Delete, "/coach/me", accessToken)
    }

    /** Answers the same whether or not the address has an account. */
    suspend fun requestPasswordResetOtp(email: String) {
        send<JsonElement>(HttpMethod.Post, "/auth/password-reset/request", body = EmailBody(email))
    }

    /**
     * A verified code is exchanged for a temporary token, which resetPasswordWithToken then sends
     * as its bearer.
     */
    suspend fun verifyPasswordResetOtp(email: String, code: String): PasswordResetToken =
        send<DataEnvelope<PasswordResetToken>>(HttpMethod.Post, "/auth/password-reset/verify", body = CodeBody(email, code)).data

    suspend fun resetPasswordWithToken(temporaryAccessToken: String, newPassword: String) {
        send<JsonElement>(HttpMethod.Post, "/auth/password-reset/confirm", temporaryAccessToken, NewPasswordBody(newPassword))
    }

    /** The bearer given here wins over the signed-in user's token the client would add. */
    private suspend inline fun <reified T> send(
        method: HttpMethod,
        path: String,
        bearer: String? = null,
        body: Any? = null,
    ): T {
        // Only failures with no response land in the catch; an error status still returns a
        // response and is handled below.
        val response = try {
            api.client.request(api.resolve(path)) {
                this.method = method
                if (bearer != null) header(HttpHeaders.Authorization, "Bearer $bearer")
                if (body != null) applyJsonBody(body)
            }
        } catch (e: Throwable) {
            throw mapTransportError(e)
        }
        val status = response.status.value
        if (status in 200..299) {
            // A 2xx body that does not fit T becomes Decode; for example, a 200 without a data
            // field fails DataEnvelope.
            return try {
                response.body<T>()
            } catch (e: Throwable) {
                throw AppError.Decode(e.message ?: "Failed to decode response")
            }
        }
        // 401 is checked before the 4xx range so it is never a Validation. Example: 404 becomes
        // Validation with the body text, 503 becomes Server, and a 1xx or 3xx ends as Unknown.
        throw when (status) {
            401 -> AppError.Unauthenticated()
            in 400..499 -> AppError.Validation(status, response.safeBodyText())
            in 500..599 -> AppError.Server(status, response.safeBodyText())
            else -> AppError.Unknown("Unexpected HTTP $status")
        }
    }
}
