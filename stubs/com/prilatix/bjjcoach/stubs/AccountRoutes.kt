package com.prilatix.bjjcoach.stubs

// Stand-in backend routes for the account (tests and local runs only): the coach profile
// (/coach/me, whose DELETE also removes the user from the AuthStandIn) and the password reset
// by e-mail code (/auth/password-reset/request, /verify, /confirm). Codes are printed and
// kept by the AuthStandIn for lastCode(), as sign-up codes are.

import com.prilatix.bjjcoach.stubs.BackendStandIn.Access
import com.prilatix.bjjcoach.stubs.BackendStandIn.HttpError
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

private const val RESET_CODE_MILLIS = 15 * 60 * 1000L

internal fun BackendStandIn.accountRoutes() {
    route("GET", "/coach/me") { single(coach.profile) }
    route("PUT", "/coach/me") {
        val fields = body.filterKeys { it == "displayName" || it == "gymName" }
        coach.profile = JsonObject(coach.profile + fields + ("updatedAt" to JsonPrimitive(nowIso())))
        single(coach.profile)
    }
    route("DELETE", "/coach/me") {
        val id = coach.id
        forgetCoach(id)
        auth.deleteUser(id)
        deleted(id)
    }

    route("POST", "/auth/password-reset/request", Access.PUBLIC) {
        val email = body.str("email")?.takeIf { it.isNotBlank() } ?: throw HttpError(400, "email is required")
        // An unknown address gets a code too, so the answer does not tell which addresses exist.
        val code = auth.mailCode(email, "password-reset")
        resetCodes[normalizeEmail(email)] = code to System.currentTimeMillis() + RESET_CODE_MILLIS
        obj("data" to obj("sent" to JsonPrimitive(true)))
    }
    route("POST", "/auth/password-reset/verify", Access.PUBLIC) {
        val email = normalizeEmail(body.str("email") ?: throw HttpError(400, "email is required"))
        val code = body.str("code")?.trim() ?: throw HttpError(400, "code is required")
        val pending = resetCodes[email]
        if (pending == null || pending.first != code || pending.second < System.currentTimeMillis() ||
            auth.findUser(email) == null
        ) throw HttpError(400, "Invalid or expired code")
        resetCodes.remove(email)
        val token = randomToken()
        resetTokens[token] = email to System.currentTimeMillis() + RESET_CODE_MILLIS
        obj("data" to obj("accessToken" to JsonPrimitive(token)))
    }
    route("POST", "/auth/password-reset/confirm", Access.RESET) {
        val password = body.str("newPassword")?.takeIf { it.isNotEmpty() } ?: throw HttpError(400, "newPassword is required")
        val email = resetTokens.remove(token)!!.first
        if (!auth.setPassword(email, password)) throw HttpError(404, "No such user")
        obj("data" to obj("updated" to JsonPrimitive(true)))
    }
}
