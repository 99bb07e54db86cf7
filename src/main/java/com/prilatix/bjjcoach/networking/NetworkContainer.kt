package com.prilatix.bjjcoach.networking

import com.prilatix.bjjcoach.features.ai.AiRepository

/** The app's one backend client, made on first use. */
object NetworkContainer {
    val backend: BackendApiClient by lazy { BackendApiClient() }
    val aiRepository: AiRepository by lazy { AiRepository() }
}
