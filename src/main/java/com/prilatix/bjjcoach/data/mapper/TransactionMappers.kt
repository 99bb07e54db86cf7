package com.prilatix.bjjcoach.data.mapper

import com.prilatix.bjjcoach.data.dto.TransactionDto
import com.prilatix.bjjcoach.data.dto.TransactionRequestDto
import com.prilatix.bjjcoach.data.dto.toInstantOrNull
import com.prilatix.bjjcoach.data.dto.toLocalDateOrNull
import com.prilatix.bjjcoach.data.model.FinanceTransaction
import com.prilatix.bjjcoach.data.model.PaymentMethod
import com.prilatix.bjjcoach.data.model.TransactionCategory
import com.prilatix.bjjcoach.data.model.TransactionType
import java.time.LocalDate
import java.time.format.DateTimeFormatter

// Dates go over the wire as ISO yyyy-MM-dd.
private val WireDateFormat: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE

/**
 * Conversions between the backend wire shape ([TransactionDto]) and the
 * domain model ([FinanceTransaction]), plus the inverse for create/update
 * requests.
 *
 * Parsing of `type`, `category` and `paymentMethod` ignores case and
 * surrounding whitespace. Categories without a dedicated domain case are kept
 * in [TransactionCategory.Other]; those are written back as `"Other"`.
 *
 * A blank `currency` defaults to `"EUR"` in both directions.
 */

fun TransactionDto.toDomain(): FinanceTransaction = FinanceTransaction(
    id = id,
    type = type.toTransactionType(),
    amount = amount,
    currency = currency.ifBlank { "EUR" },
    category = category.toTransactionCategory(),
    description = description,
    date = date.toLocalDateOrNull(),
    memberId = memberId,
    memberName = memberName,
    paidForMonth = paidForMonth.toLocalDateOrNull(),
    inventoryItemId = inventoryItemId,
    receiptUrl = receiptUrl,
    paymentMethod = paymentMethod.toPaymentMethod(),
    isRecurring = isRecurring,
    recurringId = recurringId,
    notes = notes,
    createdAt = createdAt.toInstantOrNull(),
    updatedAt = updatedAt.toInstantOrNull(),
)

/**
 * Null, blank and unrecognised values all map to Unknown. For example, " INCOME " trims and
 * lowercases to "income" and becomes Income.
 */
private fun String?.toTransactionType(): TransactionType = when (this?.trim()?.lowercase()) {
    "income" -> TransactionType.Income
    "expense" -> TransactionType.Expense
    else -> TransactionType.Unknown
}

/**
 * Null or blank input becomes Other("Uncategorised") rather than an Other holding empty text.
 */
private fun String?.toTransactionCategory(): TransactionCategory {
    if (this.isNullOrBlank()) return TransactionCategory.Other("Uncategorised")
    // Matching uses the trimmed, lowercased text, but the else branch keeps the original string
    // untouched, so " Travel " becomes Other(" Travel "). Both drop-in spellings are accepted.
    return when (this.trim().lowercase()) {
        "membership fees" -> TransactionCategory.MembershipFees
        "private lessons" -> TransactionCategory.PrivateLessons
        "merchandise sales" -> TransactionCategory.MerchandiseSales
        "drop in fees", "drop-in fees" -> TransactionCategory.DropInFees
        "merchandise purchase" -> TransactionCategory.MerchandisePurchase
        "rent" -> TransactionCategory.Rent
        "supplies" -> TransactionCategory.Supplies
        "equipment" -> TransactionCategory.Equipment
        "seminars" -> TransactionCategory.Seminars
        "salaries" -> TransactionCategory.Salaries
        "utilities" -> TransactionCategory.Utilities
        "maintenance" -> TransactionCategory.Maintenance
        "insurance" -> TransactionCategory.Insurance
        "marketing" -> TransactionCategory.MarketingExpense
        else -> TransactionCategory.Other(this)
    }
}

/**
 * Only null or whitespace-only input yields null. Any other unknown text, such as "cheque",
 * collapses to PaymentMethod.Other and is not kept.
 */
private fun String?.toPaymentMethod(): PaymentMethod? {
    return when (this?.trim()?.lowercase()) {
        "cash" -> PaymentMethod.Cash
        "card" -> PaymentMethod.Card
        "bank transfer", "banktransfer" -> PaymentMethod.BankTransfer
        "paypal" -> PaymentMethod.PayPal
        "other" -> PaymentMethod.Other
        // Because the input was trimmed first, "   " arrives here as "" and yields null instead of
        // falling through to Other.
        null, "" -> null
        else -> PaymentMethod.Other
    }
}

// ---------------------------------------------------------------------------
// Domain → wire (requests)
// ---------------------------------------------------------------------------

fun FinanceTransaction.toCreateRequest(): TransactionRequestDto = TransactionRequestDto(
    type = type.toWire(),
    amount = amount,
    currency = currency.ifBlank { "EUR" },
    category = category.toWire(),
    date = (date ?: LocalDate.now()).format(WireDateFormat),
    memberId = memberId,
    description = description?.takeIf { it.isNotBlank() },
    paidForMonth = paidForMonth?.format(WireDateFormat),
    inventoryItemId = inventoryItemId,
    receiptUrl = receiptUrl?.takeIf { it.isNotBlank() },
    paymentMethod = paymentMethod?.toWire(),
    isRecurring = isRecurring,
    recurringId = recurringId,
    notes = notes?.takeIf { it.isNotBlank() },
)

/**
 * An update sends exactly the create body, which carries no id.
 */
fun FinanceTransaction.toUpdateRequest(): TransactionRequestDto = toCreateRequest()

/**
 * Since Unknown is written as "Expense", toTransactionType reads it back as Expense, so Unknown
 * never survives a round trip.
 */
private fun TransactionType.toWire(): String = when (this) {
    TransactionType.Income -> "Income"
    TransactionType.Expense -> "Expense"
    // Unknown types are written as Expense.
    TransactionType.Unknown -> "Expense"
}

/**
 * Each label reads back to the same case through toTransactionCategory; for example, "Drop-in
 * Fees" lowercases to "drop-in fees" and gives DropInFees. Only Other loses information, because
 * its stored text is replaced by "Other".
 */
private fun TransactionCategory.toWire(): String = when (this) {
    TransactionCategory.MembershipFees -> "Membership Fees"
    TransactionCategory.PrivateLessons -> "Private Lessons"
    TransactionCategory.MerchandiseSales -> "Merchandise Sales"
    TransactionCategory.MerchandisePurchase -> "Merchandise Purchase"
    TransactionCategory.Rent -> "Rent"
    TransactionCategory.Utilities -> "Utilities"
    TransactionCategory.Salaries -> "Salaries"
    TransactionCategory.Supplies -> "Supplies"
    TransactionCategory.Maintenance -> "Maintenance"
    TransactionCategory.Equipment -> "Equipment"
    TransactionCategory.Insurance -> "Insurance"
    TransactionCategory.MarketingExpense -> "Marketing"
    TransactionCategory.Seminars -> "Seminars"
    TransactionCategory.DropInFees -> "Drop-in Fees"
    is TransactionCategory.Other -> "Other"
}

/**
 * Each label parses back to the same case through toPaymentMethod; for example, "Bank Transfer"
 * gives "bank transfer" and "PayPal" gives "paypal".
 */
private fun PaymentMethod.toWire(): String = when (this) {
    PaymentMethod.Cash -> "Cash"
    PaymentMethod.Card -> "Card"
    PaymentMethod.BankTransfer -> "Bank Transfer"
    PaymentMethod.PayPal -> "PayPal"
    PaymentMethod.Other -> "Other"
}
