/*
 * Shows one transaction with Edit and Delete actions and leaves the screen once the transaction is
 * gone. The view model's transaction state drives the body. Its deleteState drives the Delete
 * button's label, an error strip and the way back, and a delete starts only from the confirm
 * dialog. Edit opens the shell's sheet through LocalSheetController; if that sheet deletes the
 * transaction, the resulting 404 load error also leads back. TransactionDetailContent and
 * DetailRow draw the fields and skip empty ones.
 */
package com.prilatix.bjjcoach.features.finance

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.prilatix.bjjcoach.core.AppError
import com.prilatix.bjjcoach.core.userMessage
import com.prilatix.bjjcoach.data.model.FinanceTransaction
import com.prilatix.bjjcoach.data.model.TransactionType
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.features.finance.sheets.displayLabel
import com.prilatix.bjjcoach.features.shared.formatCurrencyAmount
import com.prilatix.bjjcoach.features.shell.LocalSheetController
import com.prilatix.bjjcoach.shared.SubmitState
import com.prilatix.bjjcoach.shared.UiState
import com.prilatix.bjjcoach.shared.components.DetailNavigationBar
import com.prilatix.bjjcoach.shared.components.EmptyStateView
import com.prilatix.bjjcoach.shared.components.ErrorView
import com.prilatix.bjjcoach.shared.components.LoadingView
import java.time.format.DateTimeFormatter

/**
 * One transaction with Edit (the shell's edit sheet) and Delete (asks first, then goes back once
 * the server confirms).
 */
@Composable
fun TransactionDetailScreen(
    viewModel: TransactionDetailViewModel,
    onNavigateBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The edit sheet opens through the controller that the enclosing shell provides as a
    // composition local.
    val controller = LocalSheetController.current
    val state by viewModel.transaction.collectAsStateWithLifecycle()
    val deleteState by viewModel.deleteState.collectAsStateWithLifecycle()
    // The dialog flag uses plain remember, so the dialog closes if the screen is recreated.
    var showDeleteConfirm by remember { mutableStateOf(false) }

    // The edit sheet's Delete removes the transaction under this screen too; its reload then gets 404.
    LaunchedEffect(deleteState, state) {
        // Only a Validation error with status 404 counts as gone; any other load error stays on
        // screen with Retry. The effect re-runs whenever either state changes, so both a
        // successful delete and a 404 reload navigate back once they are observed.
        val gone = ((state as? UiState.Error)?.error as? AppError.Validation)?.status == 404
        if (deleteState is SubmitState.Success || gone) onNavigateBack()
    }

    // Null unless the load succeeded; Edit and Delete are hidden until then.
    val transaction = (state as? UiState.Success)?.data

    Column(
        modifier = modifier
            .background(AppColors.background)
            .fillMaxWidth()
    ) {
        DetailNavigationBar(
            title = transaction?.category?.label ?: "Transaction",
            onBack = onNavigateBack
        ) {
            if (transaction != null) {
                // Editing happens in the shell's sheet rather than on this screen, and only the id
                // is passed to it.
                TextButton(onClick = { controller.openEditTransaction(transaction.id) }) {
                    Text("Edit", color = AppColors.primaryBlue)
                }
                // During Submitting the button is disabled and relabelled, so no second delete
                // starts from here.
                val isDeleting = deleteState is SubmitState.Submitting
                TextButton(onClick = { showDeleteConfirm = true }, enabled = !isDeleting) {
                    Text(if (isDeleting) "Deleting…" else "Delete", color = AppColors.errorRed)
                }
            }
        }

        (deleteState as? SubmitState.Error)?.let { error ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AppColors.errorRed.copy(alpha = 0.1f))
                    .padding(horizontal = AppSpacing.standard, vertical = AppSpacing.small),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The strip stays while deleteState is Error and goes only when Dismiss calls
                // clearDeleteError. Delete stays enabled while it shows, so a retry is possible.
                Text(
                    error.message,
                    style = AppTypography.footnote,
                    color = AppColors.errorRed,
                    modifier = Modifier.weight(1f)
                )
                Text(
                    "Dismiss",
                    style = AppTypography.footnote,
                    color = AppColors.errorRed,
                    modifier = Modifier
                        .clickable { viewModel.clearDeleteError() }
                        .padding(horizontal = AppSpacing.small)
                )
            }
        }

        // The confirm button closes the dialog before calling delete(), so the progress shows on
        // the bar's button.
        if (showDeleteConfirm) {
            AlertDialog(
                onDismissRequest = { showDeleteConfirm = false },
                title = { Text("Delete transaction?") },
                text = { Text("This transaction will be removed from finance ledger.") },
                confirmButton = {
                    TextButton(onClick = {
                        showDeleteConfirm = false
                        viewModel.delete()
                    }) { Text("Delete", color = AppColors.errorRed) }
                },
                dismissButton = {
                    TextButton(onClick = { showDeleteConfirm = false }) { Text("Cancel") }
                }
            )
        }

        // The body sits below the bar and any error strip. Loading, Empty and Error are padded
        // boxes, and Success is the scrolling detail content.
        when (val current = state) {
            UiState.Loading -> Box(Modifier.fillMaxWidth().padding(AppSpacing.large)) { LoadingView() }
            // Empty shows a plain not-found message with no retry, unlike the Error branch.
            UiState.Empty -> Box(Modifier.fillMaxWidth().padding(AppSpacing.large)) {
                EmptyStateView(title = "Transaction not found")
            }
            is UiState.Error -> Box(Modifier.fillMaxWidth().padding(AppSpacing.large)) {
                ErrorView(
                    title = "Couldn't load transaction",
                    message = current.error.userMessage(),
                    onRetry = viewModel::retry
                )
            }
            is UiState.Success -> TransactionDetailContent(current.data)
        }
    }
}

@Composable
private fun TransactionDetailContent(transaction: FinanceTransaction) {
    // As on the category list, any type other than Income shows as a red amount with a minus sign.
    val isIncome = transaction.type == TransactionType.Income
    val dateFmt = DateTimeFormatter.ofPattern("d MMM yyyy")
    // The paid-for month shows the full month name and year without a day. The transaction date
    // uses day, short month and year, like the category list. Both follow the default locale.
    val monthFmt = DateTimeFormatter.ofPattern("MMMM yyyy")

    // The content scrolls on its own, so long notes or descriptions stay reachable below the fixed
    // bar.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(AppSpacing.screenHorizontalPadding),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.medium)
    ) {
        Text(
            text = (if (isIncome) "+" else "-") + formatCurrencyAmount(transaction.amount),
            style = AppTypography.heading1,
            color = if (isIncome) AppColors.successGreen else AppColors.errorRed
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(AppSpacing.cornerRadiusLarge))
                .background(AppColors.secondaryBackground)
                .padding(AppSpacing.standard),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.small)
        ) {
            // Rows without a value are left out.
            DetailRow("Type", if (isIncome) "Income" else "Expense")
            DetailRow("Category", transaction.category.label)
            DetailRow("Date", transaction.date?.format(dateFmt))
            DetailRow("Member", transaction.memberName)
            DetailRow("Paid for", transaction.paidForMonth?.format(monthFmt))
            // The payment method is turned into text by displayLabel from the finance sheets
            // package, and a null method leaves the row out.
            DetailRow("Payment method", transaction.paymentMethod?.let(::displayLabel))
            DetailRow("Description", transaction.description)
            DetailRow("Notes", transaction.notes)
        }
    }
}

@Composable
private fun DetailRow(label: String, value: String?) {
    // isNullOrBlank covers both null and whitespace, so a description of "  " leaves no row rather
    // than an empty one.
    if (value.isNullOrBlank()) return
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // The label sits on the left and the value on the right, pushed apart by SpaceBetween.
        Text(text = label, style = AppTypography.bodyRegular, color = AppColors.textSecondary)
        Text(text = value, style = AppTypography.bodyMedium, color = AppColors.textPrimary)
    }
}
