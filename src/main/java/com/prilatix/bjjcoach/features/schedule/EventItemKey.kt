package com.prilatix.bjjcoach.features.schedule

import com.prilatix.bjjcoach.data.model.PlannerEvent
import kotlin.jvm.internal.Lambda

// Maps an item index to the key of the event at that index.
internal class EventItemKey(
    private val key: (PlannerEvent) -> Any,
    private val items: List<PlannerEvent>,
) : Lambda<Any?>(1), kotlin.jvm.functions.Function1<Int, Any?> {
    /**
     * The index must be within items, and key should give each event a distinct value.
     */
    override operator fun invoke(index: Int): Any? = key(items[index])
}
