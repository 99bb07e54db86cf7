/*
 * Draws a collapsible filter panel from a FilterConfiguration's sections and options, and builds
 * preset configurations through companion extensions for finance, members, schedule, events,
 * merch, orders and sales. The caller owns both the selection map and the panel's open state.
 * AppFilterView only reads them and reports changes through callbacks, so nothing changes on
 * screen until the caller passes the new values back. Selections are keyed by section id and hold
 * an option id, or null for "All". AppFilterView passes each section to FilterSectionRow, which
 * draws FilterOptionPill entries. Only which section is open is kept locally.
 */
package com.prilatix.bjjcoach.designsystem.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.theme.BeltLevel
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing

/**
 * The id is what goes into the selection map, and the title is only shown. "thisMonth" is also an
 * id in schedulePeriodOptions, and both lists are used under the section id "timePeriod".
 */
private val financePeriodOptions = listOf(
    FilterOption("thisMonth", "This month"),
    FilterOption("lastMonth", "Last month"),
    FilterOption("thisQuarter", "This quarter"),
    FilterOption("thisYear", "This year"),
    FilterOption("allTime", "All time"),
)

/**
 * Selecting "custom" only stores the id "custom", like any other option.
 */
private val schedulePeriodOptions = listOf(
    FilterOption("today", "Today"),
    FilterOption("thisWeek", "This week"),
    FilterOption("thisMonth", "This month"),
    FilterOption("custom", "Custom"),
)

/**
 * Shared by members and schedule under the section id "age".
 */
private val ageRangeOptions = listOf(
    FilterOption("kids", "Kids"),
    FilterOption("teens", "Teens"),
    FilterOption("adults", "Adults"),
    FilterOption("seniors", "Seniors"),
)

/**
 * Ids differ from the shown titles (no space before kg, and a plain hyphen instead of an en dash).
 * Code matching a stored weight selection must compare with the id, e.g. "60-70kg", not "60–70
 * kg".
 */
private val weightRangeOptions = listOf(
    FilterOption("Under 60kg", "Under 60 kg"),
    FilterOption("60-70kg", "60–70 kg"),
    FilterOption("70-80kg", "70–80 kg"),
    FilterOption("80-90kg", "80–90 kg"),
    FilterOption("90-100kg", "90–100 kg"),
    FilterOption("Over 100kg", "Over 100 kg"),
)

private val genderOptions = listOf(
    FilterOption("Male", "Male"),
    FilterOption("Female", "Female"),
)

/**
 * Ids keep their capitalisation, e.g. "Bank Transfer", while titles are sentence case. Both
 * financeOverview and financeCategory use this list for the "paymentMethod" section.
 */
private val paymentMethodOptions = listOf(
    FilterOption("Cash", "Cash"),
    FilterOption("Card", "Card"),
    FilterOption("Bank Transfer", "Bank transfer"),
)

private val transactionTypeOptions = listOf(
    FilterOption("Income", "Income"),
    FilterOption("Expense", "Expense"),
)

/**
 * Ids are title-case names such as "Membership Fees". financeCategory compares its category
 * argument against some of these same strings, ignoring case.
 */
private val financeCategoryOptions = listOf(
    FilterOption("Membership Fees", "Membership fees"),
    FilterOption("Private Lessons", "Private lessons"),
    FilterOption("Merchandise Sales", "Merchandise sales"),
    FilterOption("Merchandise Purchase", "Merchandise purchase"),
    FilterOption("Equipment", "Equipment"),
    FilterOption("Rent", "Rent"),
    FilterOption("Utilities", "Utilities"),
    FilterOption("Salaries", "Salaries"),
    FilterOption("Marketing", "Marketing"),
    FilterOption("Supplies", "Supplies"),
    FilterOption("Maintenance", "Maintenance"),
    FilterOption("Insurance", "Insurance"),
    FilterOption("Other", "Other"),
)

/**
 * Subset of the finance categories, offered under the section id "inventoryType" when
 * financeCategory gets an equipment, supplies or merchandise category.
 */
private val inventoryCategoryOptions = listOf(
    FilterOption("Equipment", "Equipment"),
    FilterOption("Supplies", "Supplies"),
    FilterOption("Merchandise Purchase", "Merchandise purchase"),
    FilterOption("Merchandise Sales", "Merchandise sales"),
)

/**
 * Uses each string as both id and title, so a selection stores the name itself. Duplicate names
 * yield duplicate ids, and choosing one then marks both pills selected.
 */
private fun groupOptions(groups: List<String>) = groups.map { FilterOption(it, it) }

@Composable
fun AppFilterView(
    configuration: FilterConfiguration,
    selections: Map<String, String?>,
    onSelectionsChange: (Map<String, String?>) -> Unit,
    isExpanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Holds one section id at a time, so opening a section closes any other. It is remembered
    // locally and resets if the view leaves composition, unlike selections and isExpanded, which
    // the caller keeps.
    var expandedSection by remember { mutableStateOf<String?>(null) }
    // Counts only non-null values, so a section set back to "All" (stored as a null entry) is not
    // counted. Example: {"age" to "kids", "gender" to null} gives 1.
    val activeCount = selections.values.count { it != null }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AppSpacing.cornerRadiusLarge))
            .background(AppColors.secondaryBackground),
    ) {
        // onToggle passes the inverse of the current prop; if the caller does not feed it back,
        // the panel stays as it is. Clear hands back an empty map, which resets every section to
        // "All" and the count to 0.
        FilterHeaderBar(
            activeCount = activeCount,
            isExpanded = isExpanded,
            onToggle = { onExpandedChange(!isExpanded) },
            onClear = { onSelectionsChange(emptyMap()) },
        )

        // The 250 ms fade and the vertical expand or shrink run together.
        AnimatedVisibility(
            visible = isExpanded,
            enter = fadeIn(tween(250)) + expandVertically(tween(250)),
            exit = fadeOut(tween(250)) + shrinkVertically(tween(250)),
        ) {
            Column(modifier = Modifier.fillMaxWidth()) {
                configuration.sections.forEachIndexed { index, section ->
                    val selectedId = selections[section.id]
                    // Clicking the open section's header closes it (null), and clicking another
                    // header opens that one instead. Choosing an option copies the current map and
                    // sets only this section's key, so other sections keep their selections. "All"
                    // writes a null value rather than removing the key.
                    FilterSectionRow(
                        section = section,
                        selectedId = selectedId,
                        isExpanded = expandedSection == section.id,
                        onHeaderClick = {
                            expandedSection = if (expandedSection == section.id) null else section.id
                        },
                        onOptionSelected = { optionId ->
                            onSelectionsChange(
                                selections.toMutableMap().also { map -> map[section.id] = optionId }.toMap(),
                            )
                        },
                    )
                    // Dividers go only between sections. With 3 sections, indices 0 and 1 get one,
                    // and index 2 (lastIndex) does not.
                    if (index < configuration.sections.lastIndex) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(AppSpacing.dividerHeight)
                                .background(AppColors.border),
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun FilterHeaderBar(
    activeCount: Int,
    isExpanded: Boolean,
    onToggle: () -> Unit,
    onClear: () -> Unit,
) {
    // A tap anywhere on the bar toggles the panel.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onToggle)
            .padding(horizontal = 12.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.small),
    ) {
        Icon(
            AppIcons.filter,
            null,
            Modifier.size(AppSpacing.iconSmall),
            tint = AppColors.textPrimary,
        )
        Text("Filters", style = AppTypography.bodyRegular, color = AppColors.textPrimary)

        // The badge appears only when at least one section has a non-null selection.
        if (activeCount > 0) {
            Box(
                modifier = Modifier
                    .clip(CircleShape)
                    .background(AppColors.primaryBlue)
                    .padding(horizontal = AppSpacing.small, vertical = 2.dp),
            ) {
                Text(
                    text = "$activeCount",
                    style = AppTypography.caption,
                    color = AppColors.textOnBrand,
                )
            }
        }

        // The weighted spacer pushes the clear and chevron icons to the trailing edge.
        Spacer(Modifier.weight(1f))

        // Clear is offered only while the panel is open and something is selected. It has its own
        // clickable, so a tap on it goes to onClear, while the row's toggle handles taps
        // elsewhere.
        if (isExpanded && activeCount > 0) {
            Icon(
                AppIcons.cancel,
                contentDescription = "Clear filters",
                Modifier
                    .size(AppSpacing.iconSmall)
                    .clickable(onClick = onClear),
                tint = AppColors.textTertiary,
            )
        }

        // Points down when open and right when closed. It is decorative and has no content
        // description.
        Icon(
            if (isExpanded) AppIcons.chevronDown else AppIcons.chevronRight,
            null,
            Modifier.size(AppSpacing.iconSmall),
            tint = AppColors.textTertiary,
        )
    }
}

@Composable
private fun FilterSectionRow(
    section: FilterSection,
    selectedId: String?,
    isExpanded: Boolean,
    onHeaderClick: () -> Unit,
    onOptionSelected: (String?) -> Unit,
) {
    // Null when nothing is selected, or when the stored id is not among this section's options; in
    // that case no suffix is shown.
    val selectedTitle = selectedId?.let { id ->
        section.options.firstOrNull { it.id == id }?.title
    }

    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onHeaderClick)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(section.title, style = AppTypography.bodyRegular, color = AppColors.textPrimary)
            // Produces a header such as "Period · This month".
            if (selectedTitle != null) {
                Text(
                    " · $selectedTitle",
                    style = AppTypography.bodyRegular,
                    color = AppColors.textTertiary,
                )
            }
            Spacer(Modifier.weight(1f))
            Icon(
                if (isExpanded) AppIcons.chevronDown else AppIcons.chevronRight,
                null,
                Modifier.size(AppSpacing.iconSmall),
                tint = AppColors.textTertiary,
            )
        }

        // Options fade in over 200 ms and out over 150 ms, with no size animation.
        AnimatedVisibility(
            visible = isExpanded,
            enter = fadeIn(tween(200)),
            exit = fadeOut(tween(150)),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // The "All" pill reports null and is marked only when selectedId is null. If
                // selectedId holds an id missing from the options, neither "All" nor any option is
                // marked.
                FilterOptionPill("All", selectedId == null) { onOptionSelected(null) }
                for (option in section.options) {
                    FilterOptionPill(
                        label = option.title,
                        isSelected = option.id == selectedId,
                        onClick = { onOptionSelected(option.id) },
                    )
                }
            }
        }
    }
}

@Composable
private fun FilterOptionPill(label: String, isSelected: Boolean, onClick: () -> Unit) {
    // A selected pill gets the brand colour at 8% alpha behind brand-coloured text plus a check
    // icon. An unselected pill uses the tertiary background and text.
    val bgColor = if (isSelected) AppColors.primaryBlue.copy(alpha = 0.08f)
    else AppColors.tertiaryBackground
    val textColor = if (isSelected) AppColors.primaryBlue else AppColors.textTertiary

    Row(
        modifier = Modifier
            .clip(CircleShape)
            .background(bgColor)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall),
    ) {
        Text(label, style = AppTypography.pillText, color = textColor)
        if (isSelected) {
            Icon(
                AppIcons.check,
                null,
                Modifier.size(AppSpacing.iconSmall),
                tint = AppColors.primaryBlue,
            )
        }
    }
}

/**
 * Uses each BeltLevel constant's name as both id and title, in declaration order. It feeds the
 * "belt" section in members and the "level" section in schedule.
 */
private fun getBeltOptions() = BeltLevel.entries.map { FilterOption(it.name, it.name) }

/**
 * Four fixed sections in this order. Their ids are the keys the caller finds in the selection map.
 */
fun FilterConfiguration.Companion.financeOverview(): FilterConfiguration = FilterConfiguration(
    listOf(
        FilterSection("timePeriod", "Period", financePeriodOptions),
        FilterSection("category", "Category", financeCategoryOptions),
        FilterSection("type", "Type", transactionTypeOptions),
        FilterSection("paymentMethod", "Payment method", paymentMethodOptions),
    ),
)

/**
 * Builds sections from the category name, compared ignoring case. Membership or private-lesson
 * categories get an optional group section plus a paid/overdue status, and equipment, supplies or
 * merchandise categories get the inventory section. Payment method always comes last. Example:
 * "private lessons" with groups ["Kids A"] gives group, paymentStatus, paymentMethod, while "Rent"
 * gives only paymentMethod.
 */
fun FilterConfiguration.Companion.financeCategory(
    category: String,
    groups: List<String> = emptyList(),
): FilterConfiguration {
    val sections = mutableListOf<FilterSection>()

    // Both the list id "Membership Fees" and the shorter "Memberships" count as membership.
    val isMembership = category.equals("Membership Fees", true) ||
        category.equals("Memberships", true)
    val isPrivate = category.equals("Private Lessons", true)

    if (isMembership || isPrivate) {
        // The group section is added only when groups exist, since it would otherwise hold nothing
        // but "All".
        if (groups.isNotEmpty()) {
            sections += FilterSection("group", "Group", groupOptions(groups))
        }
        sections += FilterSection(
            "paymentStatus", "Status",
            listOf(FilterOption("paid", "Paid"), FilterOption("overdue", "Overdue")),
        )
    }

    // contains matches "Merchandise Sales", "Merchandise Purchase" and any other name holding that
    // word in any case.
    val isEquipmentOrSupplies = category.equals("Equipment", true) ||
        category.equals("Supplies", true) ||
        category.contains("Merchandise", true)
    if (isEquipmentOrSupplies) {
        sections += FilterSection("inventoryType", "Category", inventoryCategoryOptions)
    }

    sections += FilterSection("paymentMethod", "Payment method", paymentMethodOptions)
    return FilterConfiguration(sections)
}

/**
 * Group comes first when there are groups, then belt, weight, age and gender. Empty groups give
 * four sections.
 */
fun FilterConfiguration.Companion.members(groups: List<String>): FilterConfiguration {
    val sections = buildList {
        if (groups.isNotEmpty()) add(FilterSection("group", "Group", groupOptions(groups)))
        add(FilterSection("belt", "Belt", getBeltOptions()))
        add(FilterSection("weight", "Weight", weightRangeOptions))
        add(FilterSection("age", "Age", ageRangeOptions))
        add(FilterSection("gender", "Gender", genderOptions))
    }
    return FilterConfiguration(sections)
}

/**
 * Period is always first. Group, when present, goes second, before level and age.
 */
fun FilterConfiguration.Companion.schedule(groups: List<String> = emptyList()): FilterConfiguration {
    val sections = buildList {
        add(FilterSection("timePeriod", "Period", schedulePeriodOptions))
        if (groups.isNotEmpty()) add(FilterSection("group", "Group", groupOptions(groups)))
        add(FilterSection("level", "Level", getBeltOptions()))
        add(FilterSection("age", "Age", ageRangeOptions))
    }
    return FilterConfiguration(sections)
}

/**
 * Two fixed sections; the period section reuses the schedule period options.
 */
fun FilterConfiguration.Companion.events(): FilterConfiguration = FilterConfiguration(
    listOf(
        FilterSection("timePeriod", "Period", schedulePeriodOptions),
        FilterSection(
            "eventType", "Type",
            listOf(FilterOption("event", "Event"), FilterOption("competition", "Competition")),
        ),
    ),
)

/**
 * The category section appears only for a non-empty list, while the sale/restock type section is
 * always present. Empty categories therefore leave one section.
 */
fun FilterConfiguration.Companion.merch(categories: List<String>): FilterConfiguration {
    val sections = buildList {
        if (categories.isNotEmpty()) add(FilterSection("category", "Category", groupOptions(categories)))
        add(
            FilterSection(
                "transactionType", "Type",
                listOf(FilterOption("sale", "Sale"), FilterOption("restock", "Restock")),
            )
        )
    }
    return FilterConfiguration(sections)
}

/**
 * A single status section. The id "satisfied" is shown as "Picked up", and stored selections hold
 * the id.
 */
fun FilterConfiguration.Companion.orders(): FilterConfiguration = FilterConfiguration(
    listOf(
        FilterSection(
            "orderStatus", "Status",
            listOf(
                FilterOption("pre_ordered", "Pre-ordered"),
                FilterOption("ordered", "Ordered"),
                FilterOption("ready_for_pickup", "Ready for pickup"),
                FilterOption("satisfied", "Picked up"),
                FilterOption("cancelled", "Cancelled"),
            ),
        ),
    ),
)

/**
 * The "sale" and "restock" ids match merch's, but they sit under the section id "saleType" rather
 * than "transactionType".
 */
fun FilterConfiguration.Companion.sales(): FilterConfiguration = FilterConfiguration(
    listOf(
        FilterSection(
            "saleType", "Type",
            listOf(FilterOption("sale", "Sale"), FilterOption("restock", "Restock")),
        ),
        FilterSection(
            "saleStatus", "Status",
            listOf(FilterOption("completed", "Completed"), FilterOption("pending", "Pending")),
        ),
    ),
)
