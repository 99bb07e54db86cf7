/*
 * Supplies the building blocks of the form sheets: text inputs that all delegate to
 * CapsuleTextField with fixed flags, tap-only capsules that show a formatted date, time or choice
 * and leave picking to the caller, and selection controls such as duration pills, the
 * Event/Competition switch and the selector card with its rows. None of them holds state; every
 * value and selection comes in as a parameter and changes go out through callbacks, so the sheet
 * must store each value and pass it back.
 */
package com.prilatix.bjjcoach.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale

// Capsule controls shared by the session, event and transaction form sheets.

/**
 * Thin green bar left of a sheet's title cluster. Callers give it no height, so it has its own:
 * about two stacked capsules.
 */
@Composable
fun GreenAccentBar(modifier: Modifier = Modifier) {
    // Clipped to CircleShape, so at 4dp wide both ends are fully rounded.
    Box(
        modifier = modifier
            .width(4.dp)
            .height(96.dp)
            .clip(CircleShape)
            .background(AppColors.successGreen),
    )
}

/** Borderless single-line capsule field. */
@Composable
fun PlainCapsuleInput(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
) {
    // Like AppTextField with no icon, no masking and a single line, except that the placeholder
    // has no default here.
    CapsuleTextField(value, onValueChange, modifier, placeholder, null, false, true, AppTypography.body)
}

/**
 * Capsule field whose [label] shows as placeholder. [isBold] gives it title weight; [multiline]
 * lets it grow with its text.
 */
@Composable
fun CapsuleInputField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String = "",
    isBold: Boolean = false,
    multiline: Boolean = false,
) {
    // CapsuleTextField also draws the placeholder in this style, so isBold makes the empty-field
    // label bold too.
    val style = if (isBold) AppTypography.bodyLargeBold else AppTypography.body
    // multiline is inverted into singleLine, so multiline = true also switches the capsule to the
    // large-radius box.
    CapsuleTextField(value, onValueChange, modifier, label, null, false, !multiline, style)
}

/** Capsule field with a location pin. */
@Composable
fun CapsuleLocationRow(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
) {
    CapsuleTextField(value, onValueChange, modifier, placeholder, AppIcons.location, false, true, AppTypography.body)
}

/** Date and "HH:mm" capsules side by side; each opens its picker. */
@Composable
fun DateTimeRow(
    date: LocalDate,
    time: LocalTime,
    onDateClick: () -> Unit,
    onTimeClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The date capsule takes all spare width through weight, while the time capsule stays as wide
    // as its content.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.small),
    ) {
        // Day and month names follow the device's default locale.
        CapsuleButton(
            text = date.format(DateTimeFormatter.ofPattern("EEE, d MMM yyyy", Locale.getDefault())),
            icon = AppIcons.calendar,
            onClick = onDateClick,
            modifier = Modifier.weight(1f),
        )
        // "HH:mm" is always 24-hour, e.g. 7:05 pm shows as "19:05", whatever the device's
        // 12/24-hour setting.
        CapsuleButton(
            text = time.format(DateTimeFormatter.ofPattern("HH:mm")),
            icon = AppIcons.schedule,
            onClick = onTimeClick,
        )
    }
}

/** One pill per duration option; the selected one is filled. */
@Composable
fun DurationPillRow(
    selectedMinutes: Int,
    onSelect: (Int) -> Unit,
    options: List<Int>,
    modifier: Modifier = Modifier,
) {
    // Pills appear in the order given; if selectedMinutes matches none of the options, no pill is
    // filled.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.small),
    ) {
        options.forEach { minutes ->
            val selected = minutes == selectedMinutes
            // clickable comes after the clip, so the ripple stays inside the pill, and before
            // padding, so the whole pill is tappable.
            Text(
                text = durationLabel(minutes),
                style = AppTypography.pillText,
                color = if (selected) AppColors.textOnBrand else AppColors.textPrimary,
                maxLines = 1,
                modifier = Modifier
                    .clip(CircleShape)
                    .background(if (selected) AppColors.primaryBlue else AppColors.tertiaryBackground)
                    .clickable { onSelect(minutes) }
                    .padding(horizontal = AppSpacing.medium, vertical = AppSpacing.small),
            )
        }
    }
}

/** 45 -> "45m", 60 -> "1h", 90 -> "1h 30m". */
private fun durationLabel(minutes: Int): String = when {
    // Anything under 60 stays in minutes, zero and negatives included, e.g. 0 -> "0m".
    minutes < 60 -> "${minutes}m"
    // Whole hours drop the minutes, e.g. 120 -> "2h"; any other value of 60 or more falls through
    // to hours plus remainder, e.g. 135 -> "2h 15m".
    minutes % 60 == 0 -> "${minutes / 60}h"
    else -> "${minutes / 60}h ${minutes % 60}m"
}

/** Two-segment "Event | Competition" switch. */
@Composable
fun EventCompetitionToggle(
    isCompetition: Boolean,
    onChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // false is listed first, so Event is the first segment and Competition the second; onChange
    // receives true when Competition is chosen.
    AppSegmentedControl(
        options = listOf(false, true),
        selected = isCompetition,
        onSelect = onChange,
        modifier = modifier,
        label = { if (it) "Competition" else "Event" },
    )
}

/** Green-tinted capsule showing [date]; a tap opens the caller's picker. */
@Composable
fun GreenDatePill(
    date: LocalDate,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Icon and text are full successGreen on the same green at 12% alpha, the same tint pattern
    // AppBadge uses.
    Row(
        modifier = modifier
            .clip(CircleShape)
            .background(AppColors.successGreen.copy(alpha = 0.12f))
            .clickable(onClick = onClick)
            .padding(horizontal = AppSpacing.medium, vertical = AppSpacing.small),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(AppIcons.calendar, contentDescription = null, tint = AppColors.successGreen, modifier = Modifier.size(AppSpacing.iconSmall))
        // Unlike DateTimeRow this format has no weekday; month names follow the default locale.
        Text(
            text = date.format(DateTimeFormatter.ofPattern("d MMM yyyy", Locale.getDefault())),
            style = AppTypography.pillText,
            color = AppColors.successGreen,
        )
    }
}

/** Attendee pill with an "x" that removes it. */
@Composable
fun MemberPill(
    name: String,
    onRemove: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only the close icon is clickable; tapping the name does nothing.
    Row(
        modifier = modifier
            .clip(CircleShape)
            .background(AppColors.primaryBlue.copy(alpha = 0.12f))
            .padding(start = AppSpacing.medium, end = AppSpacing.small, top = AppSpacing.extraSmall, bottom = AppSpacing.extraSmall),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(name, style = AppTypography.pillText, color = AppColors.primaryBlue)
        // Clipped to a circle before clickable so its ripple is round; the description includes
        // the name, so screen readers announce "Remove" followed by the member.
        Icon(
            AppIcons.close,
            contentDescription = "Remove $name",
            tint = AppColors.primaryBlue,
            modifier = Modifier
                .size(AppSpacing.iconSmall)
                .clip(CircleShape)
                .clickable(onClick = onRemove),
        )
    }
}

/** Rounded card stacking a caption header and option rows. */
@Composable
fun SelectorCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The caller's ColumnScope lambda supplies the header and SelectorOptionRow items in order,
    // spaced extraSmall apart.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AppSpacing.cornerRadiusLarge))
            .background(AppColors.secondaryBackground)
            .padding(AppSpacing.medium),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall),
        content = content,
    )
}

/** Full-width option row in a [SelectorCard], with a check when [selected]. */
@Composable
fun SelectorOptionRow(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A selected row shows three cues, a faint blue fill at 8% alpha, blue text and a trailing
    // check; unselected rows are transparent, so the card's background shows through.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AppSpacing.cornerRadiusSmall))
            .background(if (selected) AppColors.primaryBlue.copy(alpha = 0.08f) else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = AppSpacing.small, vertical = AppSpacing.small),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = text,
            style = AppTypography.bodyRegular,
            color = if (selected) AppColors.primaryBlue else AppColors.textPrimary,
            modifier = Modifier.weight(1f),
        )
        if (selected) {
            Icon(AppIcons.check, contentDescription = null, tint = AppColors.primaryBlue, modifier = Modifier.size(AppSpacing.iconSmall))
        }
    }
}

/** Capsule with a leading icon, the current choice and a chevron; toggles the card below it. */
@Composable
fun CapsuleDropdownRow(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    leadingIcon: ImageVector? = null,
) {
    // fillMaxWidth is added to the caller's modifier, so this capsule spans the form; showing or
    // hiding the card below is left to the caller's state.
    CapsuleButton(text, leadingIcon, onClick, modifier.fillMaxWidth(), trailingIcon = AppIcons.chevronDown)
}

/**
 * Shared tap-only capsule behind DateTimeRow and CapsuleDropdownRow: optional leading icon,
 * one-line text and optional trailing icon. Without a trailing icon the text's weight uses fill =
 * false, so the text takes only the width it needs and the time capsule stays compact.
 */
@Composable
private fun CapsuleButton(
    text: String,
    icon: ImageVector?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    trailingIcon: ImageVector? = null,
) {
    Row(
        modifier = modifier
            .clip(CircleShape)
            .background(AppColors.secondaryBackground)
            .clickable(onClick = onClick)
            .padding(horizontal = AppSpacing.standard, vertical = AppSpacing.medium),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.small),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            Icon(icon, contentDescription = null, tint = AppColors.textTertiary, modifier = Modifier.size(AppSpacing.iconSmall))
        }
        // With a trailing icon the text fills the row, pushing the icon to the end.
        Text(text, style = AppTypography.body, color = AppColors.textPrimary, maxLines = 1, modifier = Modifier.weight(1f, fill = trailingIcon != null))
        if (trailingIcon != null) {
            Icon(trailingIcon, contentDescription = null, tint = AppColors.textTertiary, modifier = Modifier.size(AppSpacing.iconSmall))
        }
    }
}
