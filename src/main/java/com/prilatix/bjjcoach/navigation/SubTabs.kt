package com.prilatix.bjjcoach.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember

/**
 * CompositionLocal holding the coach-facing sub-tab state. Expected to be
 * provided by MainShell; reading it without a provider throws.
 */
val LocalCoachSubTabState = compositionLocalOf<CoachSubTabState> {
    // Runs only when a read finds no provider above it. error throws IllegalStateException, so
    // there is no fallback state.
    error("CoachSubTabState not provided. Wrap your composable in MainShell.")
}

/** Remembers a fresh [CoachSubTabState] across recompositions. */
@Composable
fun rememberCoachSubTabState() = remember { CoachSubTabState() }
