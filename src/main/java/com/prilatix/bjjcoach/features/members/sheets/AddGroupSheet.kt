package com.prilatix.bjjcoach.features.members.sheets

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.prilatix.bjjcoach.data.mock.MockCoachData
import com.prilatix.bjjcoach.data.mock.MockGroup
import com.prilatix.bjjcoach.designsystem.components.AppTextField
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.shared.components.AppModalBottomSheet
import com.prilatix.bjjcoach.shared.components.FormSheetLayout

import java.time.LocalDate

import kotlin.random.Random

/** Adds a training group to the mock data. */
@Composable
fun AddGroupSheet(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Field text lasts only while the sheet is in composition, so reopening it starts blank.
    var name by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }

    AppModalBottomSheet(onDismiss = onDismiss, modifier = modifier) {
        // Save stays disabled while the name is blank or only whitespace, and the name is stored
        // as typed, untrimmed. The new group starts with no members and today's local date. Its id
        // is "g" plus a number from 1000 to 9998, since nextInt excludes the upper bound, for
        // example "g4821".
        FormSheetLayout(
            title = "New group",
            onCancel = onDismiss,
            onSave = {
                MockCoachData.groups.add(
                    MockGroup(
                        id = "g${Random.nextInt(1000, 9999)}",
                        name = name,
                        description = description,
                        memberIds = emptyList(),
                        createdAt = LocalDate.now(),
                    ),
                )
                onDismiss()
            },
            saveEnabled = name.isNotBlank(),
        ) {
            SectionLabel("Name")
            AppTextField(value = name, onValueChange = { name = it }, placeholder = "Competition")
            SectionLabel("Description")
            // Description may stay empty and spans several lines.
            AppTextField(
                value = description,
                onValueChange = { description = it },
                placeholder = "Optional",
                singleLine = false,
            )
        }
    }
}

@Composable
private fun SectionLabel(text: String) {
    Text(text = text, style = AppTypography.caption1, color = AppColors.textSecondary)
}
