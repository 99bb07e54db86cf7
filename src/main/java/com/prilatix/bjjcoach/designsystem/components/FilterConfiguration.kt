package com.prilatix.bjjcoach.designsystem.components

/** The sections an [AppFilterView] shows. The factory functions live next to AppFilterView. */
data class FilterConfiguration(val sections: List<FilterSection>) {
    companion object
}

/** One filter section; [id] is its key in the selections map. */
data class FilterSection(val id: String, val title: String, val options: List<FilterOption>)

data class FilterOption(val id: String, val title: String)
