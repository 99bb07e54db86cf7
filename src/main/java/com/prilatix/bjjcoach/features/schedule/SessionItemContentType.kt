/*
 * Turns a per-session content-type function into an index-based one; the index must lie within
 * items.
 */
package com.prilatix.bjjcoach.features.schedule

import com.prilatix.bjjcoach.data.model.TrainingSession

class SessionItemContentType(
    private val contentType: (TrainingSession) -> Any?,
    private val items: List<TrainingSession>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
