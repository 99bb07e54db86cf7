/*
 * Declares an empty singleton object with no state or behavior.
 */
package com.prilatix.bjjcoach.features.schedule

object ScheduleFeature
