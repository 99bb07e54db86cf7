/*
 * Gives composables the shell's SheetController; reading it when none is provided throws.
 */
package com.prilatix.bjjcoach.features.shell

import androidx.compose.runtime.compositionLocalOf

val LocalSheetController =
    compositionLocalOf<SheetController> {
        error("SheetController not provided. Wrap your composable in MainShell.")
    }
