/*
 * Sorts transactions into a closed set of fixed income, inventory and expense categories, plus a
 * free-text fallback, and gives each a display label. Derived properties map a category to the
 * transaction type it permits and to whether a member link is shown or required. The companion
 * groups the categories into three selection lists.
 */
package com.prilatix.bjjcoach.data.model

sealed class TransactionCategory {
    abstract val label: String

    // ── Income ───────────────────────────────────────────────────────────────
    data object MembershipFees     : TransactionCategory() { override val label = "Membership Fees" }
    data object DropInFees         : TransactionCategory() { override val label = "Drop-in Fees" }
    data object PrivateLessons     : TransactionCategory() { override val label = "Private Lessons" }
    data object Seminars           : TransactionCategory() { override val label = "Seminars" }
    data object MerchandiseSales   : TransactionCategory() { override val label = "Merchandise Sales" }

    // ── Inventory ────────────────────────────────────────────────────────────
    data object MerchandisePurchase : TransactionCategory() { override val label = "Merchandise Purchase" }
    data object Equipment          : TransactionCategory() { override val label = "Equipment" }
    data object Supplies           : TransactionCategory() { override val label = "Supplies" }

    // ── Gym Expenses ─────────────────────────────────────────────────────────
    data object Rent               : TransactionCategory() { override val label = "Rent" }
    data object Utilities          : TransactionCategory() { override val label = "Utilities" }
    data object Salaries           : TransactionCategory() { override val label = "Salaries" }
    data object Maintenance        : TransactionCategory() { override val label = "Maintenance" }
    data object Insurance          : TransactionCategory() { override val label = "Insurance" }
    data object MarketingExpense   : TransactionCategory() { override val label = "Marketing" }

    // ── Fallback ─────────────────────────────────────────────────────────────
    data class Other(val raw: String) : TransactionCategory() { override val label = raw }

    /**
     * The when covers every sealed subclass without an else, so a new category will not compile
     * until it is placed here. Unknown is never returned, and null means Other has no fixed type.
     */
    val allowedTransactionType: TransactionType? get() = when (this) {
        MembershipFees, DropInFees, PrivateLessons, Seminars, MerchandiseSales -> TransactionType.Income
        MerchandisePurchase, Rent, Utilities, Salaries, Supplies,
        Maintenance, Equipment, Insurance, MarketingExpense                    -> TransactionType.Expense
        is Other                                                               -> null
    }

    /**
     * MerchandiseSales is income but is left out, so only the other four income categories show a
     * link.
     */
    val showsMemberLink: Boolean get() = this in listOf(MembershipFees, DropInFees, PrivateLessons, Seminars)

    /**
     * Both categories are also in the showsMemberLink list, so a required member always has its
     * link shown.
     */
    val requiresMember: Boolean get() = this == MembershipFees || this == PrivateLessons

    companion object {
        /**
         * Each getter builds a new list on every read, and Other appears only in this group.
         */
        val mainCategories get() = listOf(MembershipFees, DropInFees, PrivateLessons, Seminars, MerchandiseSales, Other(""))
        val inventoryCategories get() = listOf(MerchandisePurchase, Equipment, Supplies)
        val gymExpenseCategories get() = listOf(Rent, Utilities, Maintenance, Insurance, MarketingExpense, Salaries)
    }
}
