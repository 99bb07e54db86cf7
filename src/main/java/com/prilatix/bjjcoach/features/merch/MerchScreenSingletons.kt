package com.prilatix.bjjcoach.features.merch

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Holds the lazy list item content that shows the KPI row.
 */
internal object MerchScreenSingletons {
    /**
     * Stored once in an object, so every composition reuses this same lambda instance.
     */
    internal val kpiRowItem: @Composable LazyItemScope.() -> Unit = {
        KpiRow()
    }
}
