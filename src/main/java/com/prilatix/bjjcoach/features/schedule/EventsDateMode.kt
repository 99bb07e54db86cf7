package com.prilatix.bjjcoach.features.schedule

/**
 * Private at top level, so only code in this file can use it.
 */
private enum class EventsDateMode { Month, Today }
