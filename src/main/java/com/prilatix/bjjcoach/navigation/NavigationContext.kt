package com.prilatix.bjjcoach.navigation

/**
 * Represents the user's current position in the app's navigation hierarchy.
 *
 * Root tabs use [Root]. Detail screens may carry identifying fields,
 * such as [MemberDetail.memberId].
 */
sealed interface NavigationContext {

    // ── Root navigation contexts ────────────────────────────────────────
    /** Top-level tab. */
    data object Root : NavigationContext

    // ── Secondary screens ───────────────────────────────────────────────
    data class MemberDetail(val memberId: String?) : NavigationContext
    /**
     * These carry no id, so every instance is equal to every other. Unlike MemberDetail, one
     * screen cannot be told apart from another.
     */
    data object GroupDetail : NavigationContext
    data object MerchDetail : NavigationContext
    data object FinanceDetail : NavigationContext

    // ── Custom sub-contexts ─────────────────────────────────────────────
    data object MerchProducts : NavigationContext
    /**
     * Because the interface is sealed, a when over its cases needs no else branch.
     */
    data object MerchSales : NavigationContext
    data object MerchOrders : NavigationContext
}
