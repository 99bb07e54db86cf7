/*
 * Holds the editable fields of an income or expense transaction form as immutable state, with the
 * amount kept as raw text. fromDomain fills the form from a stored transaction, isValid gates
 * submission, and toRequest turns the state back into a create or update request. Fields the form
 * does not edit, such as id, receipt URL and timestamps, are copied from the original transaction
 * passed to toRequest. Membership-fee and private-lesson descriptions are generated rather than
 * typed.
 */
package com.prilatix.bjjcoach.features.finance

import com.prilatix.bjjcoach.data.dto.TransactionRequestDto
import com.prilatix.bjjcoach.data.mapper.toCreateRequest
import com.prilatix.bjjcoach.data.mapper.toUpdateRequest
import com.prilatix.bjjcoach.data.model.FinanceTransaction
import com.prilatix.bjjcoach.data.model.PaymentMethod
import com.prilatix.bjjcoach.data.model.TransactionCategory
import com.prilatix.bjjcoach.data.model.TransactionType
import java.time.LocalDate
import java.time.YearMonth
import java.util.Locale

data class TransactionFormState(
    val type: TransactionType = TransactionType.Income,
    val amount: String = "",
    val category: TransactionCategory = TransactionCategory.MembershipFees,
    val memberId: String = "",
    val memberName: String? = null,
    val date: LocalDate = LocalDate.now(),
    val paidForMonth: YearMonth = YearMonth.now(),
    val paymentMethod: PaymentMethod? = null,
    val description: String = "",
    val notes: String = "",
    val isRecurring: Boolean = false,
    val receiptDisplay: String? = null
) {
    val isValid: Boolean get() {
        // The amount must parse and be positive, so "abc" and "0" both fail.
        val numericAmount = amount.toDoubleOrNull() ?: return false
        if (numericAmount <= 0) return false
        if (category.requiresMember && memberId.isBlank()) return false
        // This fails only for the Other category, when it neither requires nor shows a member link
        // and the trimmed description is blank.
        return category.requiresMember ||
            category.showsMemberLink ||
            !description.trim().isNullOrBlank() ||
            category !is TransactionCategory.Other
    }

    fun toRequest(original: FinanceTransaction?): TransactionRequestDto {
        // An unparseable amount becomes 0.0 here instead of failing, so isValid is the real guard.
        val numericAmount = amount.toDoubleOrNull() ?: 0.0
        val desc = generateDescription()
        // Only membership fees store a paid-for month, saved as that month's first day.
        val paidForMonthValue = if (category == TransactionCategory.MembershipFees) {
            paidForMonth.atDay(1)
        } else {
            null
        }

        // Currency stays as the original's unless it is blank or there is no original, in which
        // case it is "EUR". Blank member id and notes are stored as null.
        val updated = FinanceTransaction(
            id = original?.id.orEmpty(),
            type = type,
            amount = numericAmount,
            currency = original?.currency?.takeIf { it.isNotBlank() } ?: "EUR",
            category = category,
            description = desc,
            date = date,
            memberId = memberId.ifBlank { null },
            memberName = memberName,
            paidForMonth = paidForMonthValue,
            inventoryItemId = original?.inventoryItemId,
            receiptUrl = original?.receiptUrl,
            paymentMethod = paymentMethod,
            isRecurring = isRecurring,
            recurringId = original?.recurringId,
            notes = notes.trim().ifBlank { null },
            createdAt = original?.createdAt,
            updatedAt = original?.updatedAt
        )

        // Having no original means a new transaction is being created.
        return if (original == null) {
            updated.toCreateRequest()
        } else {
            updated.toUpdateRequest()
        }
    }

    private fun generateDescription(): String {
        if (category == TransactionCategory.MembershipFees) {
            // The enum name MARCH becomes "March", giving for example "March <year> Membership -
            // <name>", with the name suffix dropped when the name is blank.
            val month = paidForMonth.month.name.lowercase().replaceFirstChar { it.uppercase() }
            val name = memberName?.takeIf { !it.isNullOrBlank() } ?: ""
            return "$month ${paidForMonth.year} Membership${if (name.isNotBlank()) " - $name" else ""}"
        }
        if (category == TransactionCategory.PrivateLessons) {
            val name = memberName?.takeIf { !it.isNullOrBlank() } ?: ""
            return "Private Lesson${if (name.isNotBlank()) " - $name" else ""}"
        }
        // Other categories use the typed description, trimmed.
        return description.trim()
    }

    companion object {
        fun default(): TransactionFormState = TransactionFormState()

        fun fromDomain(transaction: FinanceTransaction): TransactionFormState = TransactionFormState(
            type = transaction.type.takeUnless { it == TransactionType.Unknown } ?: TransactionType.Expense,
            // Locale-independent so the amount parses back with toDoubleOrNull
            amount = "%.2f".format(Locale.ROOT, transaction.amount),
            category = transaction.category,
            memberId = transaction.memberId.orEmpty(),
            memberName = transaction.memberName,
            date = transaction.date ?: LocalDate.now(),
            paidForMonth = transaction.paidForMonth?.let { YearMonth.of(it.year, it.month) } ?: YearMonth.now(),
            paymentMethod = transaction.paymentMethod,
            description = transaction.description.orEmpty(),
            notes = transaction.notes.orEmpty(),
            isRecurring = transaction.isRecurring,
            receiptDisplay = transaction.receiptUrl?.substringAfterLast('/')?.takeIf { it.isNotBlank() }
        )
    }
}
