package com.prilatix.bjjcoach.networking

/** Where the app's servers are. Defaults point at the stand-ins on this machine (see README). */
object ServerConfig {
    @Volatile var backendBaseUrl: String = "http://127.0.0.1:8790"   // BackendApiClient.resolve(path) = backendBaseUrl + path; BackendAuthApi too
    @Volatile var supabaseUrl: String = "http://127.0.0.1:8791"      // SupabaseClientProvider
    @Volatile var supabaseAnonKey: String = "local-anon-key"
}
