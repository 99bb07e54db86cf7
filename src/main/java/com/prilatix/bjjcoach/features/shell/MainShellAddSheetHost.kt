/*
 * Shows the form sheet that matches the requested AddSheet, or nothing when it is null. A fresh
 * view-model store is put around the chosen sheet, so any view model the sheet gets through the
 * default owner lives only for that one opening. The caller holds the sheet state and clears it
 * through onDismiss.
 */
package com.prilatix.bjjcoach.features.shell

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner

import com.prilatix.bjjcoach.features.finance.sheets.AddTransactionSheet
import com.prilatix.bjjcoach.features.members.sheets.AddGroupSheet
import com.prilatix.bjjcoach.features.members.sheets.AddMemberSheet
import com.prilatix.bjjcoach.features.merch.sheets.AddProductSheet
import com.prilatix.bjjcoach.features.merch.sheets.NewSaleSheet
import com.prilatix.bjjcoach.features.schedule.sheets.AddEventSheet
import com.prilatix.bjjcoach.features.schedule.sheets.AddSessionSheet

@Composable
fun MainShellAddSheetHost(
    sheet: AddSheet?,
    onDismiss: () -> Unit,
) {
    // Each opening gets its own view-model store, cleared when the sheet closes, so a form starts
    // from the saved record (edit) or empty (new), never from a cancelled draft.
    val owner = remember(sheet) { object : ViewModelStoreOwner { override val viewModelStore = ViewModelStore() } }
    // When sheet changes, the keyed remember gives a new owner, this effect restarts and the old
    // store's view models are cleared. Leaving composition clears the last one.
    DisposableEffect(owner) { onDispose { owner.viewModelStore.clear() } }
    CompositionLocalProvider(LocalViewModelStoreOwner provides owner) {
        // The when covers every sealed variant plus null, so a new AddSheet variant will not
        // compile until it is handled here.
        when (val s = sheet) {
            AddSheet.AddSession -> AddSessionSheet(onDismiss = onDismiss)
            AddSheet.AddMember -> AddMemberSheet(onDismiss = onDismiss)
            AddSheet.AddGroup -> AddGroupSheet(onDismiss = onDismiss)
            AddSheet.AddTransaction -> AddTransactionSheet(onDismiss = onDismiss)
            AddSheet.NewSale -> NewSaleSheet(onDismiss = onDismiss)
            AddSheet.AddProduct -> AddProductSheet(onDismiss = onDismiss)
            is AddSheet.EditMember -> AddMemberSheet(onDismiss = onDismiss, editingId = s.memberId)
            is AddSheet.EditSession -> AddSessionSheet(onDismiss = onDismiss, editingId = s.sessionId)
            // Events and competitions share one sheet. isCompetition picks which kind it starts
            // as, in both add and edit.
            AddSheet.AddEvent -> AddEventSheet(onDismiss = onDismiss, isCompetition = false)
            AddSheet.AddCompetition -> AddEventSheet(onDismiss = onDismiss, isCompetition = true)
            is AddSheet.EditEvent -> AddEventSheet(onDismiss = onDismiss, isCompetition = false, editingId = s.eventId)
            is AddSheet.EditCompetition -> AddEventSheet(onDismiss = onDismiss, isCompetition = true, editingId = s.eventId)
            is AddSheet.EditTransaction -> AddTransactionSheet(onDismiss = onDismiss, editingId = s.transactionId)
            // Null still gets an owner from remember, but nothing draws into it.
            null -> Unit
        }
    }
}
