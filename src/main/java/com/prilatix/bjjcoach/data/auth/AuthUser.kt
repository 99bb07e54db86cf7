package com.prilatix.bjjcoach.data.auth

/** The signed-in user; coachId is the backend's id for the coach, null until it is known. */
data class AuthUser(
    val id: String,
    val email: String?,
    val coachId: String?,
)
