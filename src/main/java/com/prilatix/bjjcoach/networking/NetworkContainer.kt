package com.prilatix.bjjcoach.networking

/** The app's one backend client, made on first use. */
object NetworkContainer {
    val backend: BackendApiClient by lazy { BackendApiClient() }
}
