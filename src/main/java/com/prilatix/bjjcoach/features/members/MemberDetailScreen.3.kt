package com.prilatix.bjjcoach.features.members

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.prilatix.bjjcoach.data.model.Member
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.theme.BeltColors
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.shared.components.FlowLayout
import java.time.ZoneId
import java.time.format.DateTimeFormatter

@Composable
fun beltAndContactSection(member: Member, colors: BeltColors?) {
    Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.small)) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(AppSpacing.small),
        ) {
            // With no belt colours the dot falls back to the divider colour.
            Box(
                modifier = Modifier.size(10.dp).clip(CircleShape).background(colors?.badge ?: AppColors.Divider),
            )
            // A missing belt reads "Unknown belt".
            Text(
                text = "${member.belt?.name ?: "Unknown"} belt",
                style = AppTypography.bodyMedium,
                color = AppColors.TextPrimary,
            )
        }
        // Blank values are treated as missing and shown as a dash.
        InfoRow("Email", member.email?.takeIf { it.isNotBlank() } ?: "—")
        InfoRow("Phone", member.phone?.takeIf { it.isNotBlank() } ?: "—")
        // One decimal place in the default locale, so 68.46 shows as "68.5 kg" and some locales
        // use a comma separator.
        InfoRow("Weight", member.weightKg?.let { String.format("%.1f kg", it) } ?: "—")
        // An upper-case name such as "FEMALE" is shown as "Female".
        InfoRow(
            "Gender",
            member.gender?.name?.lowercase()
                ?.replaceFirstChar { it.uppercase() } ?: "—",
        )
        // The calendar day follows the device's default time zone, so one timestamp can show as
        // different days on devices in different zones; month abbreviations follow the default
        // locale.
        InfoRow(
            "Joined",
            member.createdAt
                ?.atZone(ZoneId.systemDefault())
                ?.toLocalDate()
                ?.format(DateTimeFormatter.ofPattern("d MMM yyyy"))
                ?: "—",
        )
    }
}

// -------------------------------------------------------------------------
// Groups section
// -------------------------------------------------------------------------

@Composable
fun groupsSection(member: Member) {
    Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.small)) {
        Text(
            text = "Groups",
            style = AppTypography.sectionHeader,
            color = AppColors.TextPrimary,
        )
        FlowLayout {
            groupItems(member)
        }
    }
}
