package com.prilatix.bjjcoach.features.schedule

/**
 * Internal, so the events screen in its own file can use it.
 */
internal enum class EventsDateMode { Month, Today }
