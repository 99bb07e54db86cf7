package com.prilatix.bjjcoach.features.schedule

/**
 * What (if anything) is already claimed on a given calendar day.
 */
enum class DayActivityType { None, Training, Event, Competition }
