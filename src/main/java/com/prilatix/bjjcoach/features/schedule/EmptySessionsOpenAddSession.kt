/*
 * Callback object that, when invoked, asks the held SheetController to open the add-session flow.
 */
package com.prilatix.bjjcoach.features.schedule

import com.prilatix.bjjcoach.features.shell.SheetController

private class EmptySessionsOpenAddSession(
    private val sheet: SheetController,
) : () -> Unit {
    override fun invoke() {
        sheet.openAddSession()
    }
}
