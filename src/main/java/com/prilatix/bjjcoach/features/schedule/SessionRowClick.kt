/*
 * Click callback bound to one session; each invocation passes its id to onSessionClick.
 */
package com.prilatix.bjjcoach.features.schedule

import com.prilatix.bjjcoach.data.model.TrainingSession

internal class SessionRowClick(
    private val onSessionClick: (String) -> Unit,
    private val session: TrainingSession,
) : () -> Unit {
    override fun invoke() {
        onSessionClick(session.id)
    }
}
