package com.prilatix.bjjcoach.features.members

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.prilatix.bjjcoach.data.mock.MockCoachData
import com.prilatix.bjjcoach.data.mock.MockDietRecord
import com.prilatix.bjjcoach.designsystem.components.AppCard
import com.prilatix.bjjcoach.designsystem.components.AppIcons
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.shared.components.EmptyStateView
import java.time.format.DateTimeFormatter

@Composable
private fun DietRow(record: MockDietRecord) {
    AppCard {
        Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall)) {
            // SpaceBetween pins the date to the left edge and calories to the right.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = record.date.format(sectionDateFormat),
                    style = AppTypography.bodyMedium,
                    color = AppColors.textPrimary,
                )
                Text(
                    text = "${record.calories} kcal",
                    style = AppTypography.footnote,
                    color = AppColors.textSecondary,
                )
            }
            Text(
                text = record.summary,
                style = AppTypography.body,
                color = AppColors.textSecondary,
            )
            Text(
                text = "Protein ${record.proteinGrams} g",
                style = AppTypography.footnote,
                color = AppColors.textTertiary,
            )
        }
    }
}

@Composable
private fun CompetitionsSection(memberId: String) {
    // Looked up again on every recomposition, since the result is not remembered.
    val competitions = MockCoachData.competitionsForMember(memberId)
    if (competitions.isEmpty()) {
        EmptyStateView(
            title = "No competitions yet",
            message = "Competition results will appear here.",
            iconName = AppIcons.star,
        )
        // Returning here means an empty list shows only the empty state, with no section header.
        return
    }
    Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.small)) {
        Text(
            text = "Competition history",
            style = AppTypography.sectionHeader,
            color = AppColors.textPrimary,
        )
        // Rows keep the order the lookup returns; nothing is sorted here.
        competitions.forEach { competition ->
            CompetitionRow(competition)
        }
    }
}

/**
 * Shared by every diet row and, being immutable, safe to keep at file level. Dates render as a
 * four-digit year, then two-digit month and day, zero-padded and dot-separated.
 */
private val sectionDateFormat: DateTimeFormatter =
    DateTimeFormatter.ofPattern("yyyy.MM.dd")
