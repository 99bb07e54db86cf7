package com.prilatix.bjjcoach.designsystem.components

/** Fill of an [AppIconButton]: its container colour, a subtle grey, or none. */
enum class AppIconButtonStyle { Filled, Subtle, Ghost }
