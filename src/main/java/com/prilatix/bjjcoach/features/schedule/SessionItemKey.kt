/*
 * Turns a per-session key function into an index-based one by reading items at that index.
 */
package com.prilatix.bjjcoach.features.schedule

import com.prilatix.bjjcoach.data.model.TrainingSession

class SessionItemKey(
    private val key: (TrainingSession) -> Any,
    private val items: List<TrainingSession>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
