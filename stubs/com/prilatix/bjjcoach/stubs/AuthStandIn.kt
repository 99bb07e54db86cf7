package com.prilatix.bjjcoach.stubs

// Stand-in for the Supabase auth server (GoTrue), for tests and local runs only. It answers
// just the calls supabase-kt 2.6.1 makes for the app: sign-up with e-mail confirmation by a
// 6-digit code, verify, resend, password sign-in, refresh, sign-out and the user fetch.
// Users live in memory; no e-mail is sent: codes are printed and kept for lastCode().

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.time.Instant
import java.util.UUID

class AuthStandIn(port: Int = 8791) {

    class User(
        val id: String,
        val email: String,
        @Volatile var password: String,
        @Volatile var metadata: JsonObject,
        val createdAt: String = nowIso(),
    ) {
        @Volatile var confirmedAt: String? = null
        @Volatile var lastSignInAt: String? = null
        @Volatile var signupCode: String? = null
        @Volatile var signupCodeExpires: Instant = Instant.EPOCH
    }

    private class Session(val userId: String, val accessToken: String, val refreshToken: String, val expiresAt: Instant)

    private val users = LinkedHashMap<String, User>() // by e-mail
    private val byAccess = HashMap<String, Session>()
    private val byRefresh = HashMap<String, Session>()
    private val lastCodes = HashMap<String, String>()

    /** The last e-mail code made, for any address (the launcher's `@code`). */
    @Volatile var latestCode: String? = null
        private set

    private val server: HttpServer = localServer(port, "auth-stand-in") { handle(it) }
    val port: Int get() = server.address.port

    fun start() = server.start()
    fun stop() = server.stop(0)

    // ---- used by the backend stand-in, StandIns and test support ----

    /** The user an unexpired, not signed-out access token belongs to. */
    @Synchronized
    fun userForToken(token: String): User? {
        val session = byAccess[token]?.takeIf { it.expiresAt.isAfter(Instant.now()) } ?: return null
        return users.values.firstOrNull { it.id == session.userId }
    }

    @Synchronized
    fun findUser(email: String): User? = users[normalizeEmail(email)]

    @Synchronized
    fun setPassword(email: String, password: String): Boolean {
        val user = findUser(email) ?: return false
        user.password = password
        return true
    }

    /** Removes the user and every session of theirs. */
    @Synchronized
    fun deleteUser(id: String) {
        users.values.removeAll { it.id == id }
        byAccess.values.removeAll { it.userId == id }
        byRefresh.values.removeAll { it.userId == id }
    }

    /** A user whose e-mail is already confirmed (test support: skips the code round trip). */
    @Synchronized
    fun createConfirmedUser(email: String, password: String, displayName: String, gymName: String?): User {
        val metadata = obj("display_name" to JsonPrimitive(displayName), "gym_name" to JsonPrimitive(gymName ?: ""))
        return User(UUID.randomUUID().toString(), normalizeEmail(email), password, metadata)
            .also { it.confirmedAt = nowIso(); users[it.email] = it }
    }

    /** "Sends" an e-mail code: prints it and keeps it as the last code for the address. */
    @Synchronized
    fun mailCode(email: String, purpose: String): String {
        val code = sixDigitCode()
        lastCodes[normalizeEmail(email)] = code
        latestCode = code
        println("[stand-in] $purpose code for ${normalizeEmail(email)}: $code")
        return code
    }

    @Synchronized
    fun lastCode(email: String): String? = lastCodes[normalizeEmail(email)]

    // ---- HTTP ----

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.removeSuffix("/")
        val (status, body) = synchronized(this) {
            when {
                ex.requestMethod == "POST" && path == "/auth/v1/signup" -> signUp(ex.bodyObject())
                ex.requestMethod == "POST" && path == "/auth/v1/verify" -> verify(ex.bodyObject())
                ex.requestMethod == "POST" && path == "/auth/v1/resend" -> resend(ex.bodyObject())
                ex.requestMethod == "POST" && path == "/auth/v1/token" -> token(ex.query()["grant_type"], ex.bodyObject())
                ex.requestMethod == "POST" && path == "/auth/v1/logout" -> logout(ex.bearer())
                ex.requestMethod == "GET" && path == "/auth/v1/user" ->
                    ex.bearer()?.let(::userForToken)?.let { 200 to userJson(it) }
                        ?: error(401, "bad_jwt", "invalid JWT: unable to parse or verify signature")
                else -> error(404, "not_found", "Not found")
            }
        }
        ex.reply(status, body)
    }

    private fun error(status: Int, code: String, msg: String): Pair<Int, JsonElement> =
        status to obj("code" to JsonPrimitive(status), "error_code" to JsonPrimitive(code), "msg" to JsonPrimitive(msg))

    private fun badBody() = error(400, "validation_failed", "Could not read the request body")

    private fun signUp(body: JsonObject?): Pair<Int, JsonElement> {
        val email = body?.str("email")?.let(::normalizeEmail)?.takeIf { it.isNotEmpty() } ?: return badBody()
        // Any non-empty password is accepted here, unlike GoTrue, which by default rejects
        // passwords shorter than six characters.
        val password = body.str("password")?.takeIf { it.isNotEmpty() } ?: return badBody()
        val metadata = body["data"] as? JsonObject ?: JsonObject(emptyMap())
        val existing = users[email]
        if (existing?.confirmedAt != null) return error(422, "user_already_exists", "User already registered")
        // Signing up again before confirming replaces the pending sign-up, as GoTrue does.
        val user = existing?.also { it.password = password; it.metadata = metadata }
            ?: User(UUID.randomUUID().toString(), email, password, metadata).also { users[email] = it }
        newSignupCode(user)
        return 200 to userJson(user)
    }

    private fun newSignupCode(user: User) {
        user.signupCode = mailCode(user.email, "sign-up")
        user.signupCodeExpires = Instant.now().plusSeconds(3600)
    }

    private fun verify(body: JsonObject?): Pair<Int, JsonElement> {
        val email = body?.str("email")?.let(::normalizeEmail) ?: return badBody()
        val token = body.str("token")?.trim() ?: return badBody()
        val user = users[email]
        if (user == null || user.signupCode == null || user.signupCode != token ||
            user.signupCodeExpires.isBefore(Instant.now())
        ) return error(403, "otp_expired", "Token has expired or is invalid")
        user.signupCode = null
        user.confirmedAt = nowIso()
        return 200 to newSession(user)
    }

    private fun resend(body: JsonObject?): Pair<Int, JsonElement> {
        // The request's type field is ignored, and a new code is made on every call with no rate
        // limit; an unknown or already confirmed address still gets an empty 200.
        val email = body?.str("email")?.let(::normalizeEmail) ?: return badBody()
        users[email]?.takeIf { it.confirmedAt == null }?.let(::newSignupCode)
        return 200 to JsonObject(emptyMap())
    }

    private fun token(grantType: String?, body: JsonObject?): Pair<Int, JsonElement> = when (grantType) {
        "password" -> {
            val user = body?.str("email")?.let { users[normalizeEmail(it)] }
            when {
                body == null -> badBody()
                // Passwords are kept and compared as plain text, unlike GoTrue, which stores only
                // a bcrypt hash.
                user == null || user.password != body.str("password") ->
                    error(400, "invalid_credentials", "Invalid login credentials")
                user.confirmedAt == null -> error(400, "email_not_confirmed", "Email not confirmed")
                else -> 200 to newSession(user)
            }
        }
        "refresh_token" -> {
            val old = body?.str("refresh_token")?.let { byRefresh.remove(it) }
            val user = old?.let { s -> users.values.firstOrNull { it.id == s.userId } }
            if (old == null || user == null) {
                error(400, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found")
            } else {
                200 to newSession(user) // the old access token stays valid until it expires, as a JWT would
            }
        }
        else -> error(400, "validation_failed", "Unsupported grant_type")
    }

    private fun logout(token: String?): Pair<Int, JsonElement?> {
        val session = token?.let { byAccess.remove(it) } ?: return error(401, "bad_jwt", "invalid JWT")
        byRefresh.remove(session.refreshToken)
        return 204 to null
    }

    private fun newSession(user: User): JsonObject {
        val expiresIn = 3600L
        // GoTrue issues signed JWTs as access tokens; these are random strings that are valid only
        // through the byAccess lookup in userForToken.
        val session = Session(user.id, randomToken(), randomToken(16), Instant.now().plusSeconds(expiresIn))
        byAccess[session.accessToken] = session
        byRefresh[session.refreshToken] = session
        user.lastSignInAt = nowIso()
        return obj(
            "access_token" to JsonPrimitive(session.accessToken),
            "token_type" to JsonPrimitive("bearer"),
            "expires_in" to JsonPrimitive(expiresIn),
            "expires_at" to JsonPrimitive(session.expiresAt.epochSecond),
            "refresh_token" to JsonPrimitive(session.refreshToken),
            "user" to userJson(user),
        )
    }

    private fun userJson(user: User): JsonObject {
        fun opt(value: String?): JsonElement = value?.let(::JsonPrimitive) ?: JsonNull
        return obj(
            "id" to JsonPrimitive(user.id),
            "aud" to JsonPrimitive("authenticated"),
            "role" to JsonPrimitive("authenticated"),
            "email" to JsonPrimitive(user.email),
            "email_confirmed_at" to opt(user.confirmedAt),
            "confirmed_at" to opt(user.confirmedAt),
            "last_sign_in_at" to opt(user.lastSignInAt),
            "app_metadata" to obj("provider" to JsonPrimitive("email"), "providers" to JsonArray(listOf(JsonPrimitive("email")))),
            "user_metadata" to user.metadata,
            "created_at" to JsonPrimitive(user.createdAt),
            "updated_at" to JsonPrimitive(user.createdAt),
        )
    }
}
