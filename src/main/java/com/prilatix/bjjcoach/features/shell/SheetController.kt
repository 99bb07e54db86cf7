/*
 * Sets out how screens ask the shell to show a sheet. Implementers supply only open, and each
 * helper wraps its argument in the matching AddSheet.
 */
package com.prilatix.bjjcoach.features.shell

interface SheetController {
    /**
     * AddMember, AddGroup and the other variants that have no helper go through open directly.
     */
    fun open(sheet: AddSheet)

    fun openAddSession() = open(AddSheet.AddSession)

    fun openAddEvent() = open(AddSheet.AddEvent)

    fun openAddCompetition() = open(AddSheet.AddCompetition)

    fun openEditMember(memberId: String) = open(AddSheet.EditMember(memberId))

    fun openEditSession(sessionId: String) = open(AddSheet.EditSession(sessionId))

    fun openEditEvent(eventId: String) = open(AddSheet.EditEvent(eventId))

    fun openEditCompetition(eventId: String) = open(AddSheet.EditCompetition(eventId))

    fun openEditTransaction(transactionId: String) = open(AddSheet.EditTransaction(transactionId))
}
