/*
 * Names every bottom sheet the shell can open. Add variants carry nothing, while edit variants
 * carry the id of the record to load.
 */
package com.prilatix.bjjcoach.features.shell

sealed interface AddSheet {
    data object AddSession : AddSheet
    data object AddMember : AddSheet
    data object AddGroup : AddSheet
    data object AddTransaction : AddSheet
    data object NewSale : AddSheet
    data object AddProduct : AddSheet
    /**
     * As data classes these compare by id, so two edits of the same member are equal values.
     */
    data class EditMember(val memberId: String) : AddSheet
    data class EditSession(val sessionId: String) : AddSheet
    data object AddEvent : AddSheet
    data object AddCompetition : AddSheet
    data class EditEvent(val eventId: String) : AddSheet
    data class EditCompetition(val eventId: String) : AddSheet
    data class EditTransaction(val transactionId: String) : AddSheet
}
