/*
 * No-argument callback whose every invocation calls openAddSession on the SheetController it was
 * built with.
 */
package com.prilatix.bjjcoach.features.schedule

import com.prilatix.bjjcoach.features.shell.SheetController

private class NoMatchingSessionsOpenAddSession(
    private val sheet: SheetController,
) : () -> Unit {
    override fun invoke() {
        sheet.openAddSession()
    }
}
