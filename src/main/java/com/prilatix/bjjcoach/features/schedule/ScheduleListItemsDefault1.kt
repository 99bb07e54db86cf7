package com.prilatix.bjjcoach.features.schedule

object ScheduleListItemsDefault1 : (Any) -> Nothing? {
    /**
     * Always returns null, whatever item is passed in.
     */
    override fun invoke(p1: Any): Nothing? = null
}
