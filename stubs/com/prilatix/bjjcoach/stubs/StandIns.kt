package com.prilatix.bjjcoach.stubs

// Starter for the two stand-ins (tests and local runs only, never part of the app): the
// backend REST stand-in (BackendStandIn) and the Supabase auth stand-in (AuthStandIn), both on
// 127.0.0.1. Tests call start() in-process; `main` runs them on their own (see README).

object StandIns {
    const val BACKEND_PORT = 8790 // ServerConfig.backendBaseUrl's default
    const val AUTH_PORT = 8791 // ServerConfig.supabaseUrl's default

    @Volatile var auth: AuthStandIn? = null
        private set
    @Volatile var backend: BackendStandIn? = null
        private set

    /**
     * Starts both stand-ins, or does nothing when they already run (then the ports given are
     * ignored: read backendUrl / authUrl). Port 0 picks a free port.
     */
    @Synchronized
    fun start(backendPort: Int = BACKEND_PORT, authPort: Int = AUTH_PORT): StandIns {
        if (backend != null) return this
        val newAuth = AuthStandIn(authPort)
        val newBackend = try {
            BackendStandIn(newAuth, backendPort)
        } catch (e: Exception) {
            newAuth.stop()
            throw e
        }
        newAuth.start()
        newBackend.start()
        auth = newAuth
        backend = newBackend
        return this
    }

    @Synchronized
    fun stop() {
        backend?.stop()
        auth?.stop()
        backend = null
        auth = null
    }

    val backendUrl: String get() = "http://127.0.0.1:${checkNotNull(backend) { "stand-ins not started" }.port}"
    val authUrl: String get() = "http://127.0.0.1:${checkNotNull(auth) { "stand-ins not started" }.port}"

    /** The last e-mail code (sign-up or password reset) made for [email], or null. */
    fun lastCode(email: String): String? = auth?.lastCode(email)

    /** Runs both stand-ins until the process is stopped. Arguments: [backendPort [authPort]]. */
    @JvmStatic
    fun main(args: Array<String>) {
        start(args.getOrNull(0)?.toInt() ?: BACKEND_PORT, args.getOrNull(1)?.toInt() ?: AUTH_PORT)
        Runtime.getRuntime().addShutdownHook(Thread { stop() })
        println("[stand-in] backend REST stand-in on $backendUrl, Supabase auth stand-in on $authUrl")
        println("[stand-in] sign-up and password-reset codes are printed here; Ctrl-C stops both")
        Thread.currentThread().join()
    }
}
