package com.prilatix.bjjcoach.data.auth

import android.content.Context

/** The coach id and gym id of the signed-in user, kept across app starts. */
class SessionStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)

    var coachId: String?
        get() = prefs.getString(KEY_COACH_ID, null)
        set(value) = prefs.edit().putString(KEY_COACH_ID, value).apply()

    var currentGymId: String?
        get() = prefs.getString(KEY_GYM_ID, null)
        set(value) = prefs.edit().putString(KEY_GYM_ID, value).apply()

    fun clear() {
        prefs.edit().remove(KEY_COACH_ID).remove(KEY_GYM_ID).apply()
    }

    companion object {
        /** Shared with SupabaseClientProvider's session; keep keys unique. */
        internal const val PREFS_FILE = "prilatix_coach_session"
        private const val KEY_COACH_ID = "coach_id"
        private const val KEY_GYM_ID = "current_gym_id"
    }
}
