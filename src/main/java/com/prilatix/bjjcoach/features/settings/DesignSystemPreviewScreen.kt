/*
 * Renders a scrolling spec sheet of the app's colors, belt palette, type styles, spacing, shadows
 * and sample components, with a theme picker at the top. DesignSystemPreviewScreen collects the
 * current theme from ThemeManager and passes it, with a remembered setTheme reference, to Header.
 * Picking a segment calls setTheme, and the new value comes back through the collected state to
 * move the selection. Each section wraps its samples in PreviewSection, which adds a bold title
 * and a card, and small helpers draw one token per row or chip. Inputs and controls keep their own
 * remembered local state so they react to taps, and every button and action handler is empty.
 */
package com.prilatix.bjjcoach.features.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.prilatix.bjjcoach.designsystem.components.AppBadge
import com.prilatix.bjjcoach.designsystem.components.AppBadgeStyle
import com.prilatix.bjjcoach.designsystem.components.AppButton
import com.prilatix.bjjcoach.designsystem.components.AppButtonStyle
import com.prilatix.bjjcoach.designsystem.components.AppCard
import com.prilatix.bjjcoach.designsystem.components.AppDivider
import com.prilatix.bjjcoach.designsystem.components.AppEmptyState
import com.prilatix.bjjcoach.designsystem.components.AppErrorView
import com.prilatix.bjjcoach.designsystem.components.AppIcons
import com.prilatix.bjjcoach.designsystem.components.AppListRow
import com.prilatix.bjjcoach.designsystem.components.AppLoadingView
import com.prilatix.bjjcoach.designsystem.components.AppSearchBar
import com.prilatix.bjjcoach.designsystem.components.AppSegmentedControl
import com.prilatix.bjjcoach.designsystem.components.AppTextField
import com.prilatix.bjjcoach.designsystem.components.AppToggle
import com.prilatix.bjjcoach.designsystem.components.AvatarView
import com.prilatix.bjjcoach.designsystem.theme.AppBeltPalette
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppShadow
import com.prilatix.bjjcoach.designsystem.tokens.AppShadows
import com.prilatix.bjjcoach.designsystem.tokens.appShadow
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.managers.AppTheme
import com.prilatix.bjjcoach.managers.ThemeManager
import com.prilatix.bjjcoach.shared.components.FlowLayout

/**
 * Design System Preview — a live spec sheet showing every design token and
 * component, with a theme picker at the top.
 */
@Composable
fun DesignSystemPreviewScreen(
    themeManager: ThemeManager,
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so theme
    // changes made while the screen is stopped are picked up when it starts again.
    val currentTheme by themeManager.currentTheme.collectAsStateWithLifecycle()
    // The background comes before verticalScroll, so it fills the viewport and does not scroll
    // away. Both paddings come after it, so they sit inside the scrolled content and scroll with
    // it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = AppSpacing.screenHorizontalPadding)
            .padding(top = AppSpacing.extraLarge, bottom = AppSpacing.sheetBottomPadding),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.sectionSpacing),
    ) {
        // remember(themeManager) keeps one setTheme reference per ThemeManager instance, so Header
        // gets the same onSelect argument on each recomposition unless the manager itself changes.
        Header(currentTheme, remember(themeManager) { themeManager::setTheme })
        // Sections appear top to bottom in call order, with sectionSpacing between each pair from
        // the Column's spacedBy.
        ColorsSection()
        BeltsSection()
        TypographySection()
        SpacingSection()
        ShadowsSection()
        ButtonsSection()
        CardsSection()
        InputsSection()
        ControlsSection()
        StateSection()
        AISection()
        LayoutSection()
    }
}

// ─── Header / Theme Picker ────────────────────────────────────────────────

@Composable
private fun Header(current: AppTheme, onSelect: (AppTheme) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.standard)) {
        Text("Design System", style = AppTypography.heading1, color = AppColors.textPrimary)
        Text("Prilatix Coach — Phase 2", style = AppTypography.callout, color = AppColors.textSecondary)
        // One segment is built per AppTheme entry, in declaration order, and each is labelled with
        // its rawValue. The highlighted segment is whichever entry equals the collected
        // currentTheme.
        AppSegmentedControl(
            options = AppTheme.entries.toList(),
            selected = current,
            onSelect = onSelect,
            label = { it.rawValue },
        )
    }
}

// ─── Section helpers ──────────────────────────────────────────────────────

@Composable
private fun PreviewSection(
    title: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The title sits outside the card and the samples sit inside it. content runs as an extension
    // on the inner Column's ColumnScope, so the composables it emits stack vertically with medium
    // spacing.
    Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.medium)) {
        // copy changes only the font weight, so heading3 keeps its size and other attributes.
        Text(title, style = AppTypography.heading3.copy(fontWeight = FontWeight.Bold), color = AppColors.textPrimary)
        AppCard(padding = AppSpacing.standard) {
            Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.medium)) {
                content()
            }
        }
    }
}

@Composable
private fun ColorsSection() {
    // Each row shows a swatch, the token name and its hex value, using the current AppColors
    // values.
    PreviewSection("Colors") {
        ColorRow("Background", AppColors.background)
        ColorRow("Card background", AppColors.cardBackground)
        ColorRow("Primary blue", AppColors.primaryBlue)
        ColorRow("Text primary", AppColors.textPrimary)
        ColorRow("Text secondary", AppColors.textSecondary)
        ColorRow("Text tertiary", AppColors.textTertiary)
    }
}

@Composable
internal fun ColorRow(label: String, color: Color) {
    // weight(1f) on the label lets it take all width the swatch and hex text leave free, which
    // pushes the hex to the row's right edge.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium), verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier
                .size(AppSpacing.iconLarge)
                .clip(RoundedCornerShape(AppSpacing.cornerRadiusSmall))
                .background(color),
        )
        // For an opaque white color the upper bits are 0xFFFFFFFF. toInt turns that into -1, and
        // %08X prints an Int by its unsigned bits, so the text reads #FFFFFFFF with the alpha byte
        // first.
        Text(label, style = AppTypography.bodyMedium, color = AppColors.textPrimary, modifier = Modifier.weight(1f))
        // The upper 32 bits of an sRGB Color hold its ARGB value.
        Text(
            text = "#%08X".format((color.value shr 32).toInt()),
            style = AppTypography.caption,
            color = AppColors.textTertiary,
        )
    }
}

@Composable
private fun BeltsSection() {
    // Reuses ColorRow, so belt swatches get the same layout and hex readout as the theme colors.
    PreviewSection("Belt palette") {
        ColorRow("White", AppBeltPalette.white)
        ColorRow("Blue", AppBeltPalette.blue)
        ColorRow("Purple", AppBeltPalette.purple)
        ColorRow("Brown", AppBeltPalette.brown)
        ColorRow("Black", AppBeltPalette.black)
    }
}

@Composable
private fun TypographySection() {
    // Each line is drawn in the style it names, so size and weight can be compared directly.
    PreviewSection("Typography") {
        SampleText("Display — season totals", AppTypography.display)
        SampleText("Title — screen title", AppTypography.title)
        SampleText("Heading 1", AppTypography.heading1)
        SampleText("Heading 2", AppTypography.heading2)
        SampleText("Heading 3", AppTypography.heading3)
        SampleText("Body — primary prose", AppTypography.body)
        SampleText("Body medium — emphasized", AppTypography.bodyMedium)
        SampleText("Callout — cards, rows", AppTypography.callout)
        SampleText("Footnote secondary line", AppTypography.footnote)
        SampleText("Caption — timestamps, status", AppTypography.caption)
    }
}

@Composable
internal fun SampleText(text: String, style: TextStyle) {
    // The explicit color overrides any color set in the passed style, so every sample uses
    // textPrimary.
    Text(text, style = style, color = AppColors.textPrimary)
}

@Composable
private fun SpacingSection() {
    // Each bar's length equals the token value, so the tokens can be compared by eye.
    PreviewSection("Spacing") {
        SpacingBar("extraSmall", AppSpacing.extraSmall)
        SpacingBar("small", AppSpacing.small)
        SpacingBar("medium", AppSpacing.medium)
        SpacingBar("standard", AppSpacing.standard)
        SpacingBar("large", AppSpacing.large)
        SpacingBar("extraLarge", AppSpacing.extraLarge)
        SpacingBar("huge", AppSpacing.huge)
    }
}

@Composable
internal fun SpacingBar(label: String, width: Dp) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium)) {
        // A fixed 140 dp label width lines up the start of every bar in the column, whatever the
        // label's length.
        Text(label, style = AppTypography.bodyMedium, color = AppColors.textPrimary, modifier = Modifier.width(140.dp))
        Box(
            modifier = Modifier
                .height(8.dp)
                .width(width)
                .clip(RoundedCornerShape(AppSpacing.cornerRadiusSmall))
                .background(AppColors.primaryBlue),
        )
        // toInt truncates fractional dp, so a 4.5 dp token would read "4 dp".
        Text("${width.value.toInt()} dp", style = AppTypography.caption, color = AppColors.textTertiary)
    }
}

@Composable
private fun ShadowsSection() {
    PreviewSection("Shadows") {
        // FlowLayout wraps the 96 dp chips onto new lines when the card is too narrow for all four
        // in a row.
        FlowLayout(horizontalSpacing = AppSpacing.large, verticalSpacing = AppSpacing.large) {
            ShadowChip("subtle", AppShadows.subtle)
            ShadowChip("card", AppShadows.card)
            ShadowChip("lifted", AppShadows.lifted)
            ShadowChip("modal", AppShadows.modal)
        }
    }
}

@Composable
internal fun ShadowChip(label: String, shadow: AppShadow) {
    // The same shape feeds both appShadow and clip, so the shadow outline matches the clipped
    // card.
    val shape = RoundedCornerShape(AppSpacing.cornerRadiusMedium)
    // appShadow comes before clip, so this clip does not cut off the shadow drawn around the chip.
    Box(
        modifier = Modifier
            .size(96.dp)
            .appShadow(shadow, shape)
            .clip(shape)
            .background(AppColors.cardBackground),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, style = AppTypography.footnoteMedium, color = AppColors.textPrimary)
    }
}

@Composable
private fun ButtonsSection() {
    // The first row holds one full-width Primary button. In each later row, weight(1f) splits the
    // width equally between two buttons. All onClick handlers are empty.
    PreviewSection("Buttons") {
        Row(horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium)) {
            AppButton(title = "Primary", onClick = {}, fullWidth = true)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium)) {
            AppButton(title = "Secondary", onClick = {}, style = AppButtonStyle.Secondary, fullWidth = true, modifier = Modifier.weight(1f))
            AppButton(title = "Tertiary", onClick = {}, style = AppButtonStyle.Tertiary, fullWidth = true, modifier = Modifier.weight(1f))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium)) {
            AppButton(title = "Destructive", onClick = {}, style = AppButtonStyle.Destructive, fullWidth = true, modifier = Modifier.weight(1f))
            AppButton(title = "With icon", onClick = {}, icon = AppIcons.notifications, fullWidth = true, modifier = Modifier.weight(1f))
        }
    }
}

@Composable
private fun CardsSection() {
    PreviewSection("Cards") {
        // Uses AppCard's default padding, to compare with the small-padding card below.
        AppCard {
            Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall)) {
                Text("Standard card", style = AppTypography.callout)
                Text("Shadow + cardBackground", style = AppTypography.footnote, color = AppColors.textSecondary)
            }
        }
        AppCard(padding = AppSpacing.small) {
            Text("Compact card — small padding", style = AppTypography.callout)
        }
    }
}

@Composable
private fun InputsSection() {
    // Each field keeps its own remembered text. This state is lost when the screen leaves
    // composition.
    var name by remember { mutableStateOf("") }
    var search by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    PreviewSection("Inputs") {
        // The field shows only the value read from state, so typed text appears only because
        // onValueChange writes it back.
        AppTextField(value = name, onValueChange = { name = it }, placeholder = "Member name", leadingIcon = AppIcons.person)
        // isPassword is the only difference from the name field above, so the two show the plain and
        // masked variants side by side.
        AppTextField(value = password, onValueChange = { password = it }, placeholder = "Password", leadingIcon = AppIcons.lock, isPassword = true)
        // The query is held in its own state and filters nothing; it only echoes what is typed.
        AppSearchBar(query = search, onQueryChange = { search = it }, placeholder = "Search members")
    }
}

@Composable
private fun ControlsSection() {
    // The toggle starts on. The period selection starts at "Day", which must equal one of the
    // options for a segment to show as selected.
    var on by remember { mutableStateOf(true) }
    var periodSelection by remember { mutableStateOf("Day") }
    PreviewSection("Controls") {
        Row(horizontalArrangement = Arrangement.spacedBy(AppSpacing.standard), verticalAlignment = Alignment.CenterVertically) {
            AppToggle(isOn = on, onCheckedChange = { on = it })
            // The caption is read from the same state as the toggle, so it switches between On and
            // Off with each tap.
            Text(if (on) "On" else "Off", style = AppTypography.callout, color = AppColors.textPrimary)
        }
        AppSegmentedControl(
            options = listOf("Day", "Week", "Month"),
            selected = periodSelection,
            onSelect = { periodSelection = it },
        )
        // FlowLayout is used with its default spacing here, unlike the shadow chips.
        FlowLayout {
            AppBadge("3")
            AppBadge("73", style = AppBadgeStyle.Success)
            AppBadge("Overdue", style = AppBadgeStyle.Error)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium), verticalAlignment = Alignment.CenterVertically) {
            // The first avatar overrides the default colors with primaryBlue text on a 20% alpha
            // primaryBlue fill. The other two keep the defaults and show only the smaller sizes.
            AvatarView(initials = "MK", size = AppSpacing.iconXLarge, backgroundColor = AppColors.primaryBlue.copy(alpha = 0.2f), textColor = AppColors.primaryBlue)
            AvatarView(initials = "JS", size = AppSpacing.iconLarge)
            AvatarView(initials = "AR", size = AppSpacing.iconMedium)
        }
        // These badges add a label next to the value and cover the Success, Error and Info styles.
        Row(horizontalArrangement = Arrangement.spacedBy(AppSpacing.small)) {
            AppBadge("3", label = "Members")
            AppBadge("73", label = "Kg", style = AppBadgeStyle.Success)
            AppBadge("5", label = "Overdue", style = AppBadgeStyle.Error)
            AppBadge("12", style = AppBadgeStyle.Info)
        }
        AppDivider()
        // The trailing lambda is the row's action and is left empty.
        AppListRow(title = "Notifications", subtitle = "Manage alerts and reminders", icon = AppIcons.notifications) {}
        AppListRow(title = "Schedule", subtitle = "Today & upcoming", icon = AppIcons.schedule) {}
    }
}

@Composable
private fun StateSection() {
    // Empty, loading and error views are stacked in one card so all three can be seen at once.
    // Their action and retry handlers do nothing.
    PreviewSection("State") {
        AppEmptyState(
            icon = AppIcons.person,
            title = "No members in Sample Academy yet",
            subtitle = "Tap + to add the first one.",
            actionTitle = "Add member",
            onAction = {},
        )
        AppLoadingView()
        AppErrorView("Couldn't load revenue.", onRetry = {})
    }
}

@Composable
private fun AISection() {
    // Static sample lines in caption and callout styles. Only the first line uses primaryBlue.
    PreviewSection("AI") {
        Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.standard)) {
            Text("// ANALYSING SESSION_", style = AppTypography.caption, color = AppColors.primaryBlue)
            Text("STATE: MONITORING", style = AppTypography.callout, color = AppColors.textPrimary)
            Text("DANGER: 2 OPS", style = AppTypography.callout, color = AppColors.textSecondary)
        }
    }
}

@Composable
private fun LayoutSection() {
    PreviewSection("Layout") {
        // background with a shape draws a rounded fill without clipping the content.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(AppColors.background, RoundedCornerShape(AppSpacing.cornerRadiusSmall))
                .padding(vertical = AppSpacing.standard),
            contentAlignment = Alignment.Center,
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(AppSpacing.small)) {
                // The screen padding and section spacing values printed here are the same tokens
                // DesignSystemPreviewScreen applies, truncated to whole dp.
                Text(
                    text = "Screen padding: ${AppSpacing.screenHorizontalPadding.value.toInt()} dp",
                    style = AppTypography.caption,
                    color = AppColors.textSecondary,
                )
                Text(
                    text = "Section spacing: ${AppSpacing.sectionSpacing.value.toInt()} dp",
                    style = AppTypography.caption,
                    color = AppColors.textSecondary,
                )
            }
        }
    }
}
