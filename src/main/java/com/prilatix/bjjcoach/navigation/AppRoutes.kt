/*
 * Holds the route name strings for the app's navigation graphs and preview screen.
 */
package com.prilatix.bjjcoach.navigation

object AppRoutes {
    const val Auth = "auth_graph"
    const val Main = "main_graph"
    const val DesignSystemPreview = "design_system_preview"
}
