/*
 * Callback object that opens the add-session flow through the given SheetController when invoked.
 */
package com.prilatix.bjjcoach.features.schedule

import com.prilatix.bjjcoach.features.shell.SheetController

private class TopControlsOpenAddSession(
    private val sheet: SheetController,
) : () -> Unit {
    override fun invoke() {
        sheet.openAddSession()
    }
}
