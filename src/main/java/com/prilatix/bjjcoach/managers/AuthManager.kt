package com.prilatix.bjjcoach.managers

import android.content.Context
import com.prilatix.bjjcoach.data.auth.AuthService
import com.prilatix.bjjcoach.data.auth.SupabaseAuthService
import com.prilatix.bjjcoach.data.auth.SupabaseClientProvider

/**
 * The app's one [AuthService]: screens, navigation and the backend client (token, sign-out on
 * 401) all talk to this same instance.
 */
class AuthManager private constructor(service: AuthService) : AuthService by service {
    companion object {
        @Volatile
        private var instance: AuthManager? = null

        fun get(context: Context): AuthManager =
            instance ?: synchronized(this) {
                instance ?: run {
                    val appContext = context.applicationContext
                    SupabaseClientProvider.init(appContext)
                    AuthManager(SupabaseAuthService(appContext))
                }.also { instance = it }
            }

        /** The instance if one was made, without needing a context. */
        fun peek(): AuthManager? = instance
    }
}
