package com.prilatix.bjjcoach.features.schedule

import com.prilatix.bjjcoach.data.model.PlannerEvent
import kotlin.jvm.internal.Lambda

// Maps an item index to the content type of the event at that index.
internal class EventItemContentType(
    private val contentType: (PlannerEvent) -> Any?,
    private val items: List<PlannerEvent>,
) : Lambda<Any?>(1), kotlin.jvm.functions.Function1<Int, Any?> {
    /**
     * The index must be within items; null from contentType is passed through unchanged.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
