/*
 * Shows a bottom sheet form for creating a finance transaction or editing an existing one, backed
 * by a TransactionFormViewModel keyed to the edited id. The outer composable collects the model's
 * form, submit, delete and load states and closes the sheet once a save or delete reports success.
 * The form body renders only when loading is Ready, and every user edit goes through the model's
 * update methods rather than local copies. Only menu expansion, dialog visibility and the member
 * list live in local Compose state. Which fields appear depends on the selected category: whether
 * a member is required or optional, whether a paid-for month is needed, and whether the type can
 * be chosen.
 */
package com.prilatix.bjjcoach.features.finance.sheets

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.prilatix.bjjcoach.data.model.Member
import com.prilatix.bjjcoach.data.model.PaymentMethod
import com.prilatix.bjjcoach.data.model.TransactionCategory
import com.prilatix.bjjcoach.data.model.TransactionType
import com.prilatix.bjjcoach.designsystem.components.AppButton
import com.prilatix.bjjcoach.designsystem.components.AppButtonStyle
import com.prilatix.bjjcoach.designsystem.components.AppIcons
import com.prilatix.bjjcoach.designsystem.components.AppSegmentedControl
import com.prilatix.bjjcoach.designsystem.components.AppTextField
import com.prilatix.bjjcoach.designsystem.components.CapsuleDropdownRow
import com.prilatix.bjjcoach.designsystem.components.GreenDatePill
import com.prilatix.bjjcoach.designsystem.components.SelectorCard
import com.prilatix.bjjcoach.designsystem.components.SelectorOptionRow
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.features.finance.TransactionFormState
import com.prilatix.bjjcoach.features.finance.TransactionFormViewModel
import com.prilatix.bjjcoach.features.members.MembersRepository
import com.prilatix.bjjcoach.shared.SubmitState
import com.prilatix.bjjcoach.shared.components.AppModalBottomSheet
import com.prilatix.bjjcoach.shared.components.FormSheetLayout
import com.prilatix.bjjcoach.shared.components.LoadingView
import com.prilatix.bjjcoach.shared.components.ErrorView
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneOffset
import kotlinx.coroutines.launch

/**
 * Entry point of the sheet; a null editingId means a new transaction, and a non-null id turns on
 * the title "Edit transaction" and the delete section.
 */
@Composable
fun AddTransactionSheet(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    editingId: String? = null,
) {
    // The key keeps one model per id within the ViewModelStoreOwner, so "new" and each edited id
    // get separate instances. Without it, opening a second transaction would reuse the model built
    // for the first id.
    val model: TransactionFormViewModel = viewModel(
        key = "tx-form-${editingId ?: "new"}",
        factory = viewModelFactory {
            initializer { TransactionFormViewModel(editingId) }
        },
    )
    // These four flows are collected with lifecycle awareness, so collection pauses while the
    // owner is below STARTED and each emission recomposes the sheet.
    val form by model.formState.collectAsStateWithLifecycle()
    val submitState by model.submitState.collectAsStateWithLifecycle()
    val deleteState by model.deleteState.collectAsStateWithLifecycle()
    val loadState by model.loadState.collectAsStateWithLifecycle()

    // The effect restarts whenever submitState changes. On Success the model is told the success
    // was handled before the sheet closes.
    LaunchedEffect(submitState) {
        if (submitState is SubmitState.Success) {
            model.consumeSubmitSuccess()
            onDismiss()
        }
    }
    // Mirrors the submit handling for deletion: a successful delete is acknowledged to the model,
    // then the sheet is dismissed.
    LaunchedEffect(deleteState) {
        if (deleteState is SubmitState.Success) {
            model.consumeDeleteSuccess()
            onDismiss()
        }
    }

    // These flags are derived on each recomposition and gate the Save button and its label.
    val loading = submitState is SubmitState.Submitting
    val deleting = deleteState is SubmitState.Submitting

    AppModalBottomSheet(onDismiss = onDismiss, modifier = modifier) {
        // Save requires a valid form, no save or delete in flight, and a Ready load state. This
        // keeps a half-loaded edit from being submitted and stops a save from racing a delete.
        FormSheetLayout(
            title = if (editingId == null) "New transaction" else "Edit transaction",
            onCancel = onDismiss,
            saveLabel = if (loading) "Saving…" else "Save",
            onSave = model::submit,
            saveEnabled = form.isValid && !loading && !deleting && loadState is TransactionFormViewModel.LoadState.Ready,
        ) {
            // While the existing transaction loads, a spinner replaces the form. On a load error
            // the retry action only dismisses the sheet, which is why its label is "Close". The
            // form body is built only once loading is Ready.
            when (val load = loadState) {
                TransactionFormViewModel.LoadState.Loading -> Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(AppSpacing.large),
                ) {
                    LoadingView()
                }
                is TransactionFormViewModel.LoadState.Error -> ErrorView(
                    title = "Couldn't load transaction",
                    message = load.message,
                    onRetry = onDismiss,
                    actionLabel = "Close",
                )
                TransactionFormViewModel.LoadState.Ready -> TransactionFormBody(
                    form = form,
                    submitState = submitState,
                    deleteState = deleteState,
                    model = model,
                    editingId = editingId,
                )
            }
        }
    }
}

/**
 * Lays out the editable fields for the current form state and turns clicks into model update
 * calls. The model stays the single source of truth for the values shown.
 */
@Composable
private fun TransactionFormBody(
    form: TransactionFormState,
    submitState: SubmitState<*>,
    deleteState: SubmitState<*>,
    model: TransactionFormViewModel,
    editingId: String?,
) {
    // The repository and the member list are remembered for as long as this body stays in
    // composition. If loadState leaves Ready and returns, the body is composed again and the
    // members reload.
    val memberRepository = remember { MembersRepository() }
    var members by remember { mutableStateOf<List<Member>>(emptyList()) }
    val scope = rememberCoroutineScope()
    // The Unit key runs the load once per entry into composition. The launched job belongs to the
    // composition scope and is cancelled when this body leaves. Until it finishes, the member
    // menus list no members.
    LaunchedEffect(Unit) {
        scope.launch { members = memberRepository.loadMembers() }
    }

    // Each dropdown and dialog keeps its own visibility flag. The required member picker and the
    // optional linked member picker share memberMenuExpanded, but their conditions exclude each
    // other, so only one of them is ever on screen.
    var categoryMenuExpanded by remember { mutableStateOf(false) }
    var inventoryMenuExpanded by remember { mutableStateOf(false) }
    var gymMenuExpanded by remember { mutableStateOf(false) }
    var memberMenuExpanded by remember { mutableStateOf(false) }
    var paymentMenuExpanded by remember { mutableStateOf(false) }
    var showDatePicker by remember { mutableStateOf(false) }
    var showPaidMonthPicker by remember { mutableStateOf(false) }
    var showDeleteConfirm by remember { mutableStateOf(false) }

    // Opens the system content picker. A null uri means the user cancelled, and nothing changes.
    // Otherwise only the uri's last path segment, or the fallback text, is passed to the model for
    // display.
    val receiptPicker = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent(),
    ) { uri ->
        if (uri != null) {
            model.updateReceiptUriDisplay(uri.lastPathSegment ?: "Receipt selected")
        }
    }

    // These flags decide whether the Inventory and Gym Expenses group rows show the current
    // category's label and highlight.
    val inventorySelected = form.category in TransactionCategory.inventoryCategories
    val gymSelected = form.category in TransactionCategory.gymExpenseCategories
    // The type picker is only shown when the category does not fix the transaction type.
    val typeSelectable = form.category.allowedTransactionType == null

    Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.medium)) {
        SectionLabel("Category")
        Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.small)) {
            // For a main category, a blank label is shown as "Other". Categories from the other
            // groups show their label as is.
            CapsuleDropdownRow(
                text = if (form.category in TransactionCategory.mainCategories) {
                    form.category.label.ifBlank { "Other" }
                } else {
                    form.category.label
                },
                onClick = { categoryMenuExpanded = !categoryMenuExpanded },
                leadingIcon = AppIcons.filter,
            )
            if (categoryMenuExpanded) {
                SelectorCard {
                    Text("Main", style = AppTypography.caption, color = AppColors.textSecondary)
                    // Options are matched by class rather than equality, so any Other instance
                    // counts as selected whatever its text. Choosing Other always stores
                    // Other("Other").
                    TransactionCategory.mainCategories.forEach { option ->
                        SelectorOptionRow(
                            text = if (option is TransactionCategory.Other) "Other" else option.label,
                            selected = option::class == form.category::class,
                            onClick = {
                                model.updateCategory(if (option is TransactionCategory.Other) TransactionCategory.Other("Other") else option)
                                categoryMenuExpanded = false
                            },
                        )
                    }
                }
            }

            // The group row shows the current category's label only while that category belongs to
            // the inventory group; otherwise it passes null and renders unhighlighted.
            CategoryGroupRow(
                title = "Inventory",
                leadingIcon = AppIcons.inventory,
                selectedLabel = form.category.label.takeIf { inventorySelected },
                tint = AppColors.primaryBlue,
                onClick = { inventoryMenuExpanded = !inventoryMenuExpanded },
            )
            if (inventoryMenuExpanded) {
                SelectorCard {
                    Text("Inventory", style = AppTypography.caption, color = AppColors.textSecondary)
                    // Inventory options are compared with equality, unlike the main list. Picking
                    // one updates the category and collapses the menu.
                    TransactionCategory.inventoryCategories.forEach { option ->
                        SelectorOptionRow(
                            text = option.label,
                            selected = option == form.category,
                            onClick = {
                                model.updateCategory(option)
                                inventoryMenuExpanded = false
                            },
                        )
                    }
                }
            }

            // Same pattern as the inventory row, with the gym expense group and orange tint.
            CategoryGroupRow(
                title = "Gym Expenses",
                leadingIcon = AppIcons.building,
                selectedLabel = form.category.label.takeIf { gymSelected },
                tint = AppColors.warningOrange,
                onClick = { gymMenuExpanded = !gymMenuExpanded },
            )
            if (gymMenuExpanded) {
                SelectorCard {
                    Text("Gym Expenses", style = AppTypography.caption, color = AppColors.textSecondary)
                    // Picking a gym expense option updates the category and closes this menu; the
                    // other menus keep their own state.
                    TransactionCategory.gymExpenseCategories.forEach { option ->
                        SelectorOptionRow(
                            text = option.label,
                            selected = option == form.category,
                            onClick = {
                                model.updateCategory(option)
                                gymMenuExpanded = false
                            },
                        )
                    }
                }
            }
        }

        // When the category requires a member, the picker has no "No member" entry. A red hint
        // stays visible while memberId is blank.
        if (form.category.requiresMember) {
            SectionLabel("Select member *")
            // A null or blank memberName falls back to the "Choose member" prompt.
            CapsuleDropdownRow(
                text = form.memberName?.takeIf { it.isNotBlank() } ?: "Choose member",
                onClick = { memberMenuExpanded = !memberMenuExpanded },
                leadingIcon = AppIcons.person,
            )
            if (memberMenuExpanded) {
                SelectorCard {
                    Text("Members", style = AppTypography.caption, color = AppColors.textSecondary)
                    // Each member row stores both id and name in the model, so the display name
                    // does not depend on members still being loaded later.
                    members.forEach { member ->
                        SelectorOptionRow(
                            text = member.name,
                            selected = member.id == form.memberId,
                            onClick = {
                                model.updateMember(member.id, member.name)
                                memberMenuExpanded = false
                            },
                        )
                    }
                }
            }
            if (form.memberId.isBlank()) {
                Text("Member is required for this category.", color = AppColors.errorRed, style = AppTypography.caption)
            }
        }

        // Only membership fees carry a paid-for month. The label is built from the enum month name
        // lowercased with its first letter capitalised, so JANUARY becomes "January", followed by
        // the year.
        if (form.category == TransactionCategory.MembershipFees) {
            SectionLabel("Paid for month *")
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "%s %d".format(
                        form.paidForMonth.month.name.lowercase().replaceFirstChar { it.uppercase() },
                        form.paidForMonth.year,
                    ),
                    style = AppTypography.bodyMedium,
                    color = AppColors.primaryBlue,
                )
                // The pill is given the first day of the month, because paidForMonth is a
                // YearMonth and the pill takes a full date.
                GreenDatePill(
                    date = form.paidForMonth.atDay(1),
                    onClick = { showPaidMonthPicker = true },
                )
            }
        }

        // Free-text description is offered only when no member is required; member-bound
        // categories skip it.
        if (!form.category.requiresMember) {
            SectionLabel("Description")
            AppTextField(
                value = form.description,
                onValueChange = model::updateDescription,
                placeholder = "What is this for?",
                singleLine = false,
            )
        }

        // The segmented control offers only Income and Expense, so Unknown can never be picked
        // here. It appears only when the category does not fix the type.
        if (typeSelectable) {
            SectionLabel("Type")
            AppSegmentedControl(
                options = listOf(TransactionType.Income, TransactionType.Expense),
                selected = form.type,
                onSelect = model::updateType,
                label = { type -> displayLabel(type) },
            )
        }

        SectionLabel("Amount")
        AppTextField(
            value = form.amount,
            onValueChange = model::updateAmount,
            placeholder = "0.00",
        )

        SectionLabel("Date")
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            GreenDatePill(
                date = form.date,
                onClick = { showDatePicker = true },
            )
        }

        // An optional member link for categories that allow one but do not require it. Unlike the
        // required picker, it adds a "No member" entry.
        if (form.category.showsMemberLink && !form.category.requiresMember) {
            SectionLabel("Linked member")
            CapsuleDropdownRow(
                text = form.memberName?.takeIf { it.isNotBlank() } ?: "No member",
                onClick = { memberMenuExpanded = !memberMenuExpanded },
                leadingIcon = AppIcons.person,
            )
            if (memberMenuExpanded) {
                SelectorCard {
                    Text("Members", style = AppTypography.caption, color = AppColors.textSecondary)
                    // "No member" clears the link by passing an empty id and a null name. It
                    // counts as selected whenever memberId is blank.
                    SelectorOptionRow(
                        text = "No member",
                        selected = form.memberId.isBlank(),
                        onClick = {
                            model.updateMember("", null)
                            memberMenuExpanded = false
                        },
                    )
                    members.forEach { member ->
                        SelectorOptionRow(
                            text = member.name,
                            selected = member.id == form.memberId,
                            onClick = {
                                model.updateMember(member.id, member.name)
                                memberMenuExpanded = false
                            },
                        )
                    }
                }
            }
        }

        // A null payment method shows the "Select method" prompt. Options come from every
        // PaymentMethod entry, in declaration order.
        SectionLabel("Payment method")
        CapsuleDropdownRow(
            text = form.paymentMethod?.let(::displayLabel) ?: "Select method",
            onClick = { paymentMenuExpanded = !paymentMenuExpanded },
            leadingIcon = AppIcons.payments,
        )
        if (paymentMenuExpanded) {
            SelectorCard {
                Text("Payment method", style = AppTypography.caption, color = AppColors.textSecondary)
                PaymentMethod.entries.forEach { method ->
                    SelectorOptionRow(
                        text = displayLabel(method),
                        selected = method == form.paymentMethod,
                        onClick = {
                            model.updatePaymentMethod(method)
                            paymentMenuExpanded = false
                        },
                    )
                }
            }
        }

        SectionLabel("Notes")
        AppTextField(
            value = form.notes,
            onValueChange = model::updateNotes,
            placeholder = "Notes (optional)",
            singleLine = false,
        )

        SectionLabel("Receipt")
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(AppSpacing.cornerRadiusMedium))
                .background(AppColors.secondaryCardBackground)
                .clickable { receiptPicker.launch("image/*") }
                .padding(AppSpacing.standard),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium),
        ) {
            Icon(
                imageVector = AppIcons.camera,
                contentDescription = null,
                modifier = Modifier.size(AppSpacing.iconMedium),
                tint = AppColors.primaryBlue,
            )
            // Shows the stored display text with a "Receipt:" prefix, or the prompt when none has
            // been picked.
            Text(
                text = form.receiptDisplay?.let { "Receipt: $it" } ?: "Add receipt image",
                modifier = Modifier.weight(1f),
                color = AppColors.textPrimary,
                style = AppTypography.bodyRegular,
            )
            Icon(
                imageVector = AppIcons.chevronRight,
                contentDescription = null,
                modifier = Modifier.size(AppSpacing.iconSmall),
                tint = AppColors.textTertiary,
            )
        }

        // A submit error is shown inline under the form. The sheet stays open so the user can
        // correct the input and save again.
        if (submitState is SubmitState.Error) {
            Text(
                text = submitState.message,
                modifier = Modifier.fillMaxWidth(),
                color = AppColors.errorRed,
                style = AppTypography.footnote,
            )
        }

        // Deletion exists only when editing. The button opens a confirmation dialog instead of
        // deleting at once, and it is disabled while a delete is in progress.
        if (editingId != null) {
            Box(Modifier.height(AppSpacing.medium))
            // The delete error sits above the delete button, apart from the submit error shown
            // earlier.
            if (deleteState is SubmitState.Error) {
                Text(
                    text = deleteState.message,
                    modifier = Modifier.fillMaxWidth(),
                    color = AppColors.errorRed,
                    style = AppTypography.footnote,
                )
            }
            AppButton(
                title = if (deleteState is SubmitState.Submitting) "Deleting…" else "Delete transaction",
                icon = AppIcons.trash,
                style = AppButtonStyle.Destructive,
                enabled = deleteState !is SubmitState.Submitting,
                onClick = { showDeleteConfirm = true },
            )
        }
    }

    // The dialogs are placed outside the Column, so they show as overlays rather than taking space
    // in the form.
    if (showDatePicker) {
        TransactionDatePickerDialog(
            date = form.date,
            onDismiss = { showDatePicker = false },
            onConfirm = { picked ->
                model.updateDate(picked)
                showDatePicker = false
            },
        )
    }

    // Reuses the date dialog for the paid-for month. It starts on the first day of the current
    // month, and only year and month of the picked date are kept, so picking the 17th of a month
    // stores that month.
    if (showPaidMonthPicker) {
        TransactionDatePickerDialog(
            date = form.paidForMonth.atDay(1),
            onDismiss = { showPaidMonthPicker = false },
            onConfirm = { picked ->
                model.updatePaidForMonth(YearMonth.of(picked.year, picked.month))
                showPaidMonthPicker = false
            },
        )
    }

    // Confirming hides the dialog first, then calls delete. Progress and errors then come back
    // through deleteState.
    if (showDeleteConfirm) {
        AlertDialog(
            onDismissRequest = { showDeleteConfirm = false },
            title = { Text("Delete transaction?") },
            text = { Text("This transaction will be removed from finance ledger.") },
            confirmButton = {
                TextButton(
                    onClick = {
                        showDeleteConfirm = false
                        model.delete()
                    },
                ) { Text("Delete", color = AppColors.errorRed) }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteConfirm = false }) { Text("Cancel") }
            },
        )
    }
}

/**
 * A tappable row that opens a category group. A non-null selectedLabel means the current category
 * belongs to this group: the icon and title take the group tint and the label is shown before the
 * chevron.
 */
@Composable
private fun CategoryGroupRow(
    title: String,
    leadingIcon: ImageVector,
    selectedLabel: String?,
    tint: Color,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AppSpacing.cornerRadiusXXLarge))
            .background(AppColors.secondaryBackground)
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 17.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Icon(
            imageVector = leadingIcon,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = if (selectedLabel != null) tint else AppColors.textSecondary,
        )
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = if (selectedLabel != null) tint else AppColors.textPrimary,
            style = AppTypography.bodyLargeRegular,
        )
        selectedLabel?.let {
            Text(text = it, color = tint, style = AppTypography.caption)
        }
        Icon(
            imageVector = AppIcons.chevronRight,
            contentDescription = null,
            modifier = Modifier.size(AppSpacing.iconSmall),
            tint = AppColors.textTertiary,
        )
    }
}

/**
 * Small caption used as the heading above each form field.
 */
@Composable
private fun SectionLabel(text: String) {
    Text(text = text, color = AppColors.textSecondary, style = AppTypography.caption1)
}

/**
 * Maps a transaction type to its label. Unknown is shown as "Expense", the same text as Expense.
 */
private fun displayLabel(type: TransactionType): String = when (type) {
    TransactionType.Income -> "Income"
    TransactionType.Expense -> "Expense"
    TransactionType.Unknown -> "Expense"
}

/**
 * Maps a payment method to its user-facing label; this is also the source of the dropdown option
 * texts.
 */
internal fun displayLabel(method: PaymentMethod): String = when (method) {
    PaymentMethod.Cash -> "Cash"
    PaymentMethod.Card -> "Card"
    PaymentMethod.BankTransfer -> "Bank Transfer"
    PaymentMethod.PayPal -> "PayPal"
    PaymentMethod.Other -> "Other"
}

/**
 * Wraps the Material 3 date picker dialog, converting between LocalDate and the picker's epoch
 * milliseconds.
 */
@Composable
private fun TransactionDatePickerDialog(
    date: LocalDate,
    onDismiss: () -> Unit,
    onConfirm: (LocalDate) -> Unit,
) {
    // The Material 3 picker works in UTC midnight milliseconds. Converting with ZoneOffset.UTC in
    // both directions returns the same calendar day whatever the device time zone.
    val initialMillis = date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
    val state = rememberDatePickerState(
        initialSelectedDateMillis = initialMillis,
    )
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    val millis = state.selectedDateMillis ?: initialMillis
                    val picked = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate()
                    onConfirm(picked)
                },
            ) { Text("OK") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        },
    ) {
        DatePicker(state = state)
    }
}
