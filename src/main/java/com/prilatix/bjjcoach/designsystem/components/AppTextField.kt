/*
 * Builds the app's capsule text inputs on one module-internal helper: AppTextField and
 * AppSearchBar here, and the form inputs in CapsuleFormFields, all call CapsuleTextField with a
 * fixed set of positional arguments. The helper draws a BasicTextField whose decoration box adds
 * an optional leading icon and a placeholder layered under the typed text while the value is
 * empty. Shape, vertical alignment and the placeholder's line limit all follow singleLine, and
 * password mode changes both how the text is drawn and which keyboard is requested.
 */
package com.prilatix.bjjcoach.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing

/**
 * Text field on the secondary background: a capsule when single-line, a rounded box that grows
 * with its text otherwise. [isPassword] masks the text and asks for a password keyboard.
 */
@Composable
fun AppTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    leadingIcon: ImageVector? = null,
    isPassword: Boolean = false,
    singleLine: Boolean = true,
) {
    // Arguments are passed by position, so their order must match CapsuleTextField's parameters;
    // isPassword and singleLine are adjacent Booleans and would swap without a compile error.
    CapsuleTextField(value, onValueChange, modifier, placeholder, leadingIcon, isPassword, singleLine, AppTypography.body)
}

/** Capsule search field with a leading magnifier. */
@Composable
fun AppSearchBar(
    query: String,
    onQueryChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "Search",
) {
    // Never masked and always single-line, so the search bar always gets the pill shape.
    CapsuleTextField(query, onQueryChange, modifier, placeholder, AppIcons.search, false, true, AppTypography.body)
}

/** The field behind [AppTextField], [AppSearchBar] and the capsule form inputs. */
@Composable
internal fun CapsuleTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier,
    placeholder: String,
    leadingIcon: ImageVector?,
    isPassword: Boolean,
    singleLine: Boolean,
    textStyle: TextStyle,
) {
    // Single-line fields get the pill radius and multi-line ones the large radius, e.g.
    // CapsuleInputField with multiline = true gets the rounded box.
    val shape = RoundedCornerShape(if (singleLine) AppSpacing.cornerRadiusPill else AppSpacing.cornerRadiusLarge)
    // Background and padding sit on the field itself, so a caller's minimum height grows the
    // visible box as well.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(AppColors.secondaryBackground)
            .padding(horizontal = AppSpacing.standard, vertical = AppSpacing.medium),
        singleLine = singleLine,
        textStyle = textStyle.copy(color = AppColors.textPrimary),
        cursorBrush = SolidColor(AppColors.primaryBlue),
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = if (isPassword) KeyboardOptions(keyboardType = KeyboardType.Password) else KeyboardOptions.Default,
        decorationBox = { innerTextField ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(AppSpacing.small),
                verticalAlignment = if (singleLine) Alignment.CenterVertically else Alignment.Top,
            ) {
                if (leadingIcon != null) {
                    Icon(leadingIcon, contentDescription = null, tint = AppColors.textTertiary, modifier = Modifier.size(AppSpacing.iconSmall))
                }
                Box(modifier = Modifier.weight(1f)) {
                    // The placeholder shows only while value is exactly empty, so a single space
                    // hides it; it is drawn in the same Box before innerTextField, so the cursor
                    // and text sit on top of it.
                    if (value.isEmpty()) {
                        // A multi-line field lets a long placeholder wrap; a single-line one cuts
                        // it to one line.
                        Text(placeholder, style = textStyle, color = AppColors.textTertiary, maxLines = if (singleLine) 1 else Int.MAX_VALUE)
                    }
                    innerTextField()
                }
            }
        },
    )
}
