package com.prilatix.bjjcoach.shared.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing

/**
 * Modal bottom sheet used by every form and list sheet in the app.
 *
 * The sheet opens fully expanded (no half-height stop), so a form shows its toolbar and first
 * fields at once. Swiping it down, tapping the scrim or pressing back calls [onDismiss]; the
 * caller removes the sheet from composition there.
 */
@Composable
fun AppModalBottomSheet(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Only the top corners are rounded; the bottom edge sits on the screen edge. The default
    // window insets keep the content above the navigation bar and the keyboard.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = modifier,
        sheetState = sheetState,
        shape = RoundedCornerShape(
            topStart = AppSpacing.cornerRadiusSheet,
            topEnd = AppSpacing.cornerRadiusSheet,
        ),
        containerColor = AppColors.background,
        content = content,
    )
}
