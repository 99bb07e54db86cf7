package com.prilatix.bjjcoach.features.members

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.prilatix.bjjcoach.data.mock.MockMemberCompetition
import com.prilatix.bjjcoach.data.model.Member
import com.prilatix.bjjcoach.designsystem.components.AppCard
import com.prilatix.bjjcoach.designsystem.components.TagView
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.shared.SubmitState
import com.prilatix.bjjcoach.shared.UiState
import java.time.format.DateTimeFormatter

// Date format shared by the section rows.
private val sectionDateFormat = DateTimeFormatter.ofPattern("MMM d, yyyy")

@Composable
private fun CompetitionRow(competition: MockMemberCompetition) {
    AppCard {
        Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall)) {
            // SpaceBetween keeps the name at the start and the date at the end, with any spare
            // width between them.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = competition.name,
                    style = AppTypography.bodyMedium,
                    color = AppColors.textPrimary,
                )
                // The month abbreviation follows the default locale of the formatter. The date
                // must carry year, month and day fields, or format throws.
                Text(
                    text = competition.date.format(sectionDateFormat),
                    style = AppTypography.footnote,
                    color = AppColors.textTertiary,
                )
            }
            Text(
                text = competition.location,
                style = AppTypography.footnote,
                color = AppColors.textSecondary,
            )
            // The result is shown as an outlined tag in one colour, whatever its value.
            TagView(competition.result, color = AppColors.primaryBlue, filled = false)
        }
    }
}

// ===== State Helper Functions =====

private fun readUiState(state: State<UiState<Member>>): UiState<Member> = state.value

/**
 * Reading value during composition subscribes the caller to later changes of this state.
 */
private fun readSubmitState(state: State<SubmitState<Unit>>): SubmitState<Unit> = state.value

/**
 * Readers of the state are recomposed after this write.
 */
internal fun setMemberSegment(
    state: MutableState<MemberSegment>,
    selected: MemberSegment,
) {
    state.value = selected
}
