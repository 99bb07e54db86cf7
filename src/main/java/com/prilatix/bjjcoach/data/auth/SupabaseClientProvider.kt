package com.prilatix.bjjcoach.data.auth

import android.content.Context
import com.prilatix.bjjcoach.networking.ServerConfig
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.gotrue.Auth
import io.github.jan.supabase.gotrue.MemoryCodeVerifierCache
import io.github.jan.supabase.gotrue.SessionManager
import io.github.jan.supabase.gotrue.user.UserSession
import kotlinx.serialization.json.Json

/**
 * The app's Supabase client with the Auth plugin, made on first use from [ServerConfig]. The
 * session is kept in SharedPreferences, so a signed-in user stays signed in across app starts.
 */
object SupabaseClientProvider {
    @Volatile
    private var appContext: Context? = null

    /** Must run before [client] is first used (AuthManager.get does it). */
    fun init(context: Context) {
        appContext = context.applicationContext
    }

    val client: SupabaseClient by lazy {
        val context = checkNotNull(appContext) { "SupabaseClientProvider.init(context) was not called" }
        createSupabaseClient(
            supabaseUrl = ServerConfig.supabaseUrl,
            supabaseKey = ServerConfig.supabaseAnonKey,
        ) {
            install(Auth) {
                sessionManager = SharedPreferencesSessionManager(context)
                // Only the PKCE flow uses it; the in-memory cache keeps the JVM default off disk.
                codeVerifierCache = MemoryCodeVerifierCache()
            }
        }
    }
}

private class SharedPreferencesSessionManager(context: Context) : SessionManager {
    private val prefs = context.getSharedPreferences(SessionStore.PREFS_FILE, Context.MODE_PRIVATE)
    private val json = Json { ignoreUnknownKeys = true }

    override suspend fun saveSession(session: UserSession) {
        prefs.edit().putString(KEY_SESSION, json.encodeToString(UserSession.serializer(), session)).apply()
    }

    /** An unreadable stored session counts as none. */
    override suspend fun loadSession(): UserSession? =
        prefs.getString(KEY_SESSION, null)?.let { runCatching { json.decodeFromString(UserSession.serializer(), it) }.getOrNull() }

    override suspend fun deleteSession() {
        prefs.edit().remove(KEY_SESSION).apply()
    }

    companion object {
        private const val KEY_SESSION = "supabase_session"
    }
}
