/*
 * Draws a tab bar with two parts: a pill that holds the Schedule, Members and Finance buttons, and
 * a separate round Merch button beside it. The bar keeps no selection of its own. The caller
 * passes selectedTab, and each button reports a tap through onSelect, so the highlight moves only
 * when the caller supplies a new selectedTab. Each button compares its own tab with the selected
 * one and animates its tint and background toward either the selected or the unselected colour.
 */
package com.prilatix.bjjcoach.navigation

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import com.prilatix.bjjcoach.designsystem.components.AppIcons
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppShadows
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.designsystem.tokens.appShadow

/**
 * When Merch is selected, none of the three capsule buttons match, so the whole pill shows its
 * unselected state.
 */
@Composable
fun CustomTabBar(
    selectedTab: CoachTab,
    onSelect: (CoachTab) -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                horizontal = AppSpacing.shellHorizontalPadding,
                vertical = AppSpacing.small
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(
            AppSpacing.medium,
            Alignment.CenterHorizontally
        )
    ) {
        // appShadow comes before clip in the chain, so the clip and rounded background apply only
        // to what follows it. The extraSmall padding comes last, so the capsule buttons sit inset
        // inside the pill.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
            modifier = Modifier
                .appShadow(
                    shadow = AppShadows.card,
                    shape = RoundedCornerShape(AppSpacing.cornerRadiusPill)
                )
                .clip(RoundedCornerShape(AppSpacing.cornerRadiusPill))
                .background(
                    color = AppColors.background,
                    shape = RoundedCornerShape(AppSpacing.cornerRadiusPill)
                )
                .padding(AppSpacing.extraSmall)
        ) {
            // Call order sets the left-to-right order of the tabs inside the pill.
            CapsuleTabButton(
                tab = CoachTab.Schedule,
                selectedTab = selectedTab,
                onSelect = onSelect
            )

            CapsuleTabButton(
                tab = CoachTab.Members,
                selectedTab = selectedTab,
                onSelect = onSelect
            )

            CapsuleTabButton(
                tab = CoachTab.Finance,
                selectedTab = selectedTab,
                onSelect = onSelect
            )
        }

        MerchButton(
            selected = selectedTab == CoachTab.Merch,
            onClick = { onSelect(CoachTab.Merch) }
        )
    }
}

@Composable
private fun CapsuleTabButton(
    tab: CoachTab,
    selectedTab: CoachTab,
    onSelect: (CoachTab) -> Unit
) {
    // This is true only when the tab matches exactly. Passing CoachTab.Merch leaves it false for
    // every capsule.
    val selected = selectedTab == tab

    // The tint animates from its current colour toward the new target each time selected flips.
    // The same tint colours both the icon and the label.
    val tabTint by animateColorAsState(
        targetValue = if (selected) {
            AppColors.textPrimary
        } else {
            AppColors.textTertiary
        },
        label = "tabTint"
    )

    // An unselected capsule is transparent, so the pill's AppColors.background shows through. Only
    // the selected capsule draws a filled shape.
    val tabBackground by animateColorAsState(
        targetValue = if (selected) {
            AppColors.secondaryBackground
        } else {
            Color.Transparent
        },
        label = "tabBackground"
    )

    // Clipping before background rounds the highlight to cornerRadiusLarge. The clickable added
    // below comes after this clip, so its press indication stays inside the rounded shape.
    val modifier = Modifier
        .size(
            width = AppSpacing.tabButtonWidth,
            height = AppSpacing.tabButtonHeight
        )
        .clip(RoundedCornerShape(AppSpacing.cornerRadiusLarge))
        .background(tabBackground)

    // The tap always reports this button's own tab, even when it is already selected. The caller
    // decides what a repeat selection does.
    Column(
        modifier = modifier.clickable {
            onSelect(tab)
        },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            imageVector = tab.icon,
            contentDescription = tab.title,
            modifier = Modifier.size(AppSpacing.iconSmall),
            tint = tabTint
        )

        Text(
            text = tab.title,
            color = tabTint,
            style = AppTypography.tabLabel
        )
    }
}

@Composable
private fun MerchButton(
    selected: Boolean,
    onClick: () -> Unit
) {
    val merchTint by animateColorAsState(
        targetValue = if (selected) {
            AppColors.textPrimary
        } else {
            AppColors.textTertiary
        },
        label = "merchTint"
    )

    // Unlike a capsule, the unselected Merch button uses AppColors.background rather than
    // transparent, because it stands alone with no pill behind it.
    val merchBackground by animateColorAsState(
        targetValue = if (selected) {
            AppColors.secondaryBackground
        } else {
            AppColors.background
        },
        label = "merchBackground"
    )

    // As in the pill, appShadow precedes clip, and clickable comes after clip, so the touch
    // indication is bounded by the circle of merchButtonSize.
    val modifier = Modifier
        .size(AppSpacing.merchButtonSize)
        .appShadow(
            shadow = AppShadows.card,
            shape = CircleShape
        )
        .clip(CircleShape)
        .background(
            color = merchBackground,
            shape = CircleShape
        )
        .clickable(onClick = onClick)

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The Merch button reads no CoachTab field, so its icon and accessibility text are fixed
        // here rather than taken from the tab.
        Icon(
            imageVector = AppIcons.bag,
            contentDescription = "Merch",
            modifier = Modifier.size(AppSpacing.iconSmall),
            tint = merchTint
        )
    }
}
