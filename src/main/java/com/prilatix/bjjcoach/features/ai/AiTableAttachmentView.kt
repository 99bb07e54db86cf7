/*
 * Renders an AI table attachment as a read-only card: an optional title, a horizontally scrollable
 * block of header, data and optional footer rows, then a row-count note when the table is marked
 * truncated. HeaderRow and DataRow both walk attachment.columns in the same order, so every row
 * has one cell per column in the same sequence. Each data or footer row is a map from column key
 * to a JSON value, and renderAsString turns that value into the cell text.
 */
package com.prilatix.bjjcoach.features.ai

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.prilatix.bjjcoach.data.model.ai.AiTableAttachment
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Compact horizontally scrollable table for an AI table attachment.
 * Read-only — pure presentation, no tap actions.
 */
@Composable
fun AiTableAttachmentView(
    attachment: AiTableAttachment,
    modifier: Modifier = Modifier,
) {
    // Remembered across recompositions and used by the single inner Column, so header, data and
    // footer rows scroll together as one block.
    val scrollState = rememberScrollState()

    // Clip comes before background so the fill takes the rounded shape, and padding comes after it
    // so the content sits inside the coloured area.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AppSpacing.cornerRadiusSmall))
            .background(AppColors.secondaryBackground)
            .padding(AppSpacing.small),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall),
        horizontalAlignment = Alignment.Start,
    ) {
        // Optional title row
        if (attachment.title.isNotBlank()) {
            // A title that is empty or only whitespace is skipped entirely rather than leaving an
            // empty line.
            Text(
                text = attachment.title,
                style = AppTypography.caption1,
                color = AppColors.textSecondary,
            )
        }

        // Horizontally scrollable table
        Column(
            modifier = Modifier.horizontalScroll(scrollState),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Header row
            HeaderRow(attachment)

            // Data rows
            attachment.rows.forEach { row ->
                DataRow(attachment, row)
            }

            // Footer row
            attachment.footer?.let { footer ->
                DataRow(attachment, footer, isFooter = true)
            }
        }

        // Truncation hint
        if (attachment.truncated) {
            // Compares rows actually received with the reported total, e.g. 20 rows and totalCount
            // 57 give "Showing 20 of 57"; it is shown only when the truncated flag is set.
            Text(
                text = "Showing ${attachment.rows.size} of ${attachment.totalCount}",
                style = AppTypography.caption2,
                color = AppColors.textTertiary,
            )
        }
    }
}

@Composable
private fun HeaderRow(attachment: AiTableAttachment) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.small),
        verticalAlignment = Alignment.Top,
    ) {
        // Gives each label a minimum width of 80 dp, the same as the data cells in DataRow.
        attachment.columns.forEach { column ->
            Text(
                text = column.label,
                style = AppTypography.caption1,
                color = AppColors.textSecondary,
                modifier = Modifier.widthIn(min = 80.dp),
            )
        }
    }
}

@Composable
private fun DataRow(
    attachment: AiTableAttachment,
    row: Map<String, kotlinx.serialization.json.JsonElement>,
    isFooter: Boolean = false,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.small),
        verticalAlignment = Alignment.Top,
    ) {
        // Cells are looked up by column.key, so map entries whose keys match no column are not
        // shown and a missing key yields an empty cell. The footer uses caption1 and the primary
        // text colour to set it apart.
        attachment.columns.forEach { column ->
            val cellText = renderAsString(row[column.key])
            Text(
                text = cellText,
                style = if (isFooter) AppTypography.caption1 else AppTypography.caption2,
                color = if (isFooter) AppColors.textPrimary else AppColors.textSecondary,
                modifier = Modifier.widthIn(min = 80.dp),
            )
        }
    }
}

/** Renders a JSON cell value as display text; null and JSON null become empty. */
private fun renderAsString(element: kotlinx.serialization.json.JsonElement?): String {
    // Both an absent key and an explicit JSON null render as an empty string.
    if (element == null || element is JsonNull) return ""
    // For primitives, content gives the raw text without JSON quotes, e.g. "abc" rather than
    // "\"abc\"". Objects and arrays fall back to their JSON text from toString.
    return when (element) {
        is JsonPrimitive -> element.content
        is JsonObject -> element.toString()
        else -> element.toString()
    }
}
