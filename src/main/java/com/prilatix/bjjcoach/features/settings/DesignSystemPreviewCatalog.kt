package com.prilatix.bjjcoach.features.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.prilatix.bjjcoach.designsystem.components.AppButton
import com.prilatix.bjjcoach.designsystem.components.AppButtonSize
import com.prilatix.bjjcoach.designsystem.components.AppButtonStyle
import com.prilatix.bjjcoach.designsystem.components.AppCard
import com.prilatix.bjjcoach.designsystem.components.AppIconButton
import com.prilatix.bjjcoach.designsystem.components.AppIconButtonStyle
import com.prilatix.bjjcoach.designsystem.components.AppIcons
import com.prilatix.bjjcoach.designsystem.components.TagView
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.theme.BeltLevel
import com.prilatix.bjjcoach.designsystem.tokens.AppShadows
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.features.ai.AIActionToast
import com.prilatix.bjjcoach.features.ai.AICompactBar
import com.prilatix.bjjcoach.features.ai.AIFloatingButton
import com.prilatix.bjjcoach.shared.components.DetailNavigationBar
import com.prilatix.bjjcoach.shared.components.RecentActivityRow
import com.prilatix.bjjcoach.shared.components.SectionHeader
import com.prilatix.bjjcoach.shared.components.SkeletonCircle
import com.prilatix.bjjcoach.shared.components.SkeletonRect
import com.prilatix.bjjcoach.shared.components.SkeletonText
import com.prilatix.bjjcoach.shared.components.StatCard
import com.prilatix.bjjcoach.shared.components.MetricCard
import com.prilatix.bjjcoach.shared.components.LoadingView
import com.prilatix.bjjcoach.shared.components.EmptyStateView
import com.prilatix.bjjcoach.shared.components.ErrorView
import com.prilatix.bjjcoach.shared.components.ComingSoonView

// Composable content blocks of the design system catalog, one per section.
internal object DesignSystemPreviewCatalog {

   /**
    * Colors appear in this order, one row each.
    */
   internal val colors: @Composable ColumnScope.() -> Unit = {
      ColorRow("Primary", AppColors.primary)
      ColorRow("Primary Blue", AppColors.primaryBlue)
      ColorRow("Primary Purple", AppColors.primaryPurple)
      ColorRow("Success Green", AppColors.successGreen)
      ColorRow("Warning Orange", AppColors.warningOrange)
      ColorRow("Error Red", AppColors.errorRed)
      ColorRow("Info Blue", AppColors.infoBlue)
      ColorRow("Background", AppColors.background)
      ColorRow("Secondary BG", AppColors.secondaryBackground)
      ColorRow("Tertiary BG", AppColors.tertiaryBackground)
      ColorRow("Card BG", AppColors.cardBackground)
      ColorRow("Schedule Training", AppColors.scheduleTraining)
      ColorRow("Schedule Event", AppColors.scheduleEvent)
      ColorRow("Schedule Competition", AppColors.scheduleCompetition)
   }

   /**
    * Adds one row per BeltLevel entry, in declaration order, so a new level shows up here with no
    * edit. AppColors.belt must return colors for every entry.
    */
   internal val beltLevels: @Composable ColumnScope.() -> Unit = {
      for (level in BeltLevel.entries) {
         val colors = AppColors.belt(level)
         Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium),
            verticalAlignment = Alignment.CenterVertically
         ) {
            // The clip comes before the background so the badge fill is drawn as a circle rather
            // than a square.
            Box(
               Modifier
                  .size(AppSpacing.iconLarge)
                  .clip(CircleShape)
                  .background(colors.badge)
            )
            // The weight takes up the spare width, which pushes the pill to the row's trailing
            // edge.
            Text(
               level.name,
               Modifier.weight(1f),
               color = AppColors.textPrimary,
               style = AppTypography.bodyLargeMedium
            )
            // The background comes before the padding, so the colored pill covers the padded area
            // around the label.
            Box(
               Modifier
                  .clip(CircleShape)
                  .background(colors.background)
                  .padding(horizontal = AppSpacing.standard, vertical = AppSpacing.small)
            ) {
               Text(level.name, color = colors.text, style = AppTypography.pillText)
            }
         }
      }
   }

   /**
    * Each sample text line is shown in the style it names.
    */
   internal val typography: @Composable ColumnScope.() -> Unit = {
      SampleText("Heading 1", AppTypography.heading1)
      SampleText("Heading 2", AppTypography.heading2)
      SampleText("Heading 3", AppTypography.heading3)
      SampleText("Large title", AppTypography.largeTitle)
      SampleText("Title 1", AppTypography.title1)
      SampleText("Title 2", AppTypography.title2)
      SampleText("Title 3", AppTypography.title3)
      SampleText("Body", AppTypography.body)
      SampleText("Body Semibold", AppTypography.bodySemibold)
      SampleText("Body Large Bold", AppTypography.bodyLargeBold)
      SampleText("Body Large Medium", AppTypography.bodyLargeMedium)
      SampleText("Body Large Regular", AppTypography.bodyLargeRegular)
      SampleText("Body Medium", AppTypography.bodyMedium)
      SampleText("Body Regular", AppTypography.bodyRegular)
      SampleText("Subheadline", AppTypography.subheadline)
      SampleText("Subheadline Medium", AppTypography.subheadlineMedium)
      SampleText("Footnote", AppTypography.footnote)
      SampleText("Caption", AppTypography.caption)
      SampleText("Caption 2", AppTypography.caption2)
      SampleText("Stat value 28", AppTypography.statValue)
      SampleText("AI brand", AppTypography.aiBrandLabel)
   }

   internal val spacing: @Composable ColumnScope.() -> Unit = {
      SpacingBar("extraSmall", AppSpacing.extraSmall)
      SpacingBar("small", AppSpacing.small)
      SpacingBar("medium", AppSpacing.medium)
      SpacingBar("standard", AppSpacing.standard)
      SpacingBar("large", AppSpacing.large)
      SpacingBar("extraLarge", AppSpacing.extraLarge)
      SpacingBar("xxLarge", AppSpacing.xxLarge)
      SpacingBar("sectionSpacing", AppSpacing.sectionSpacing)
      SpacingBar("contentSpacing", AppSpacing.contentSpacing)
      SpacingBar("sheetBottomPadding", AppSpacing.sheetBottomPadding)
   }

   /**
    * The five shadow chips are split into rows of three and two.
    */
   internal val shadows: @Composable ColumnScope.() -> Unit = {
      Row(horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium)) {
         ShadowChip("card", AppShadows.card)
         ShadowChip("elevated", AppShadows.elevated)
         ShadowChip("subtle", AppShadows.subtle)
      }
      Row(horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium)) {
         ShadowChip("tabBar", AppShadows.tabBar)
         ShadowChip("bottomNav", AppShadows.bottomNav)
      }
   }

   /**
    * Every onClick here is an empty lambda, so the buttons render but do nothing when tapped.
    */
   internal val buttons: @Composable ColumnScope.() -> Unit = {
      AppButton("Primary", onClick = {}, style = AppButtonStyle.Primary, size = AppButtonSize.Large)
      AppButton("Secondary", onClick = {}, style = AppButtonStyle.Secondary)
      AppButton("Ghost", onClick = {}, style = AppButtonStyle.Ghost)
      AppButton("Destructive", onClick = {}, style = AppButtonStyle.Destructive)
      AppButton("With icon", onClick = {}, icon = AppIcons.add, size = AppButtonSize.Small)
      Row(horizontalArrangement = Arrangement.spacedBy(AppSpacing.small)) {
         AppIconButton(AppIcons.settings, onClick = {}, style = AppIconButtonStyle.Filled)
         AppIconButton(AppIcons.notifications, onClick = {}, style = AppIconButtonStyle.Subtle)
         AppIconButton(AppIcons.search, onClick = {}, style = AppIconButtonStyle.Ghost)
      }
   }

   /**
    * Must stay declared above the block that passes it to AppCard. The properties of this object
    * are set in declaration order, so a reference to a later one would read it before it is set.
    */
   internal val appCardContent: @Composable () -> Unit = {
      Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.small)) {
         Text("AppCard", color = AppColors.textPrimary, style = AppTypography.bodyLargeBold)
         Text(
            "Default padding `standard`, corner `cornerRadiusMedium`, shadow `card`.",
            color = AppColors.textSecondary,
            style = AppTypography.footnote
         )
      }
   }

   /**
    * The cards are stacked by the caller's Column, since this block runs with a ColumnScope
    * receiver.
    */
   internal val cards: @Composable ColumnScope.() -> Unit = {
      AppCard(content = appCardContent)
      Row(horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium)) {
         // Both cards have weight 1f, so each takes half of the row's width minus the spacing.
         StatCard("128", "Members", Modifier.weight(1f), AppIcons.group, AppColors.membersBlue)
         StatCard("23", "Sessions", Modifier.weight(1f), AppIcons.schedule, AppColors.sessionsGreen)
      }
      MetricCard("Income (MTD)", "\$3,420", icon = AppIcons.payments, color = AppColors.incomeOrange)
      RecentActivityRow(
         AppIcons.person,
         "New member: Marco Silva",
         "Signed up via web",
         "2m",
         color = AppColors.primaryBlue
      )
   }

   /**
    * Only the first tag is filled, so filled and outlined tags can be compared.
    */
   internal val tags: @Composable () -> Unit = {
      TagView("BJJ", color = AppColors.primaryBlue, selected = true)
      TagView("No-Gi", color = AppColors.primaryPurple)
      TagView("Beginner", color = AppColors.successGreen)
      TagView("Competition", color = AppColors.warningOrange)
   }

   /**
    * The fixed 120dp full-width box gives the loading view a set area inside its card.
    */
   internal val loadingState: @Composable () -> Unit = {
      Box(Modifier.fillMaxWidth().height(120.dp)) {
         LoadingView(message = "Loading members\u2026")
      }
   }

   internal val emptyState: @Composable () -> Unit = {
      EmptyStateView(
         "Nothing here yet",
         message = "Add your first member to get started.",
         icon = AppIcons.group,
         actionTitle = "Add member",
         onAction = {}
      )
   }

   internal val errorState: @Composable () -> Unit = {
      ErrorView("Couldn't load", message = "Check your connection and try again.", onRetry = {})
   }

   internal val comingSoonState: @Composable () -> Unit = {
      ComingSoonView("Insights")
   }

   /**
    * The skeleton shapes are stacked with medium spacing inside a single card.
    */
   internal val skeletons: @Composable () -> Unit = {
      Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.medium)) {
         Row(
            horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium),
            verticalAlignment = Alignment.CenterVertically
         ) {
            // The circle and text skeletons mirror an avatar-plus-text row. The text skeleton's
            // weight fills the width left over after the circle.
            SkeletonCircle(AppSpacing.iconXLarge)
            SkeletonText(2, Modifier.weight(1f))
         }
         // The two heights stand in for a short line and a taller content block.
         SkeletonRect(height = 20.dp)
         SkeletonRect(height = 80.dp)
      }
   }

   /**
    * Each state view gets its own AppCard. Every content block used here is declared above,
    * because of the initialization order these properties follow.
    */
   internal val stateViews: @Composable ColumnScope.() -> Unit = {
      AppCard(content = loadingState)
      AppCard(content = emptyState)
      AppCard(content = errorState)
      AppCard(content = comingSoonState)
      AppCard(content = skeletons)
   }

   /**
    * AICompactBar sits on its own line. The floating button and toast share a row, centered
    * vertically.
    */
   internal val aiWidgets: @Composable ColumnScope.() -> Unit = {
      AICompactBar()
      Row(
         horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium),
         verticalAlignment = Alignment.CenterVertically
      ) {
         AIFloatingButton()
         AIActionToast("Member added", subtitle = "Marco Silva")
      }
   }

   /**
    * The empty onBack and onAction lambdas let the navigation bar and header render without any
    * navigation.
    */
   internal val navigation: @Composable ColumnScope.() -> Unit = {
      DetailNavigationBar("Member detail", onBack = {})
      SectionHeader("Recent", actionTitle = "See all", onAction = {})
      Spacer(Modifier.height(AppSpacing.small))
      Text(
         "FlowLayout wraps chip-style content; SectionHeader and DetailNavigationBar mirror the iOS shell.",
         color = AppColors.textSecondary,
         textAlign = TextAlign.Start,
         style = AppTypography.footnote
      )
   }
}
