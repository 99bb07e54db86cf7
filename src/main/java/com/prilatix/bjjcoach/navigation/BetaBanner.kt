/*
 * Shows a full-width orange strip with a centered label, and tapping anywhere on it asks the
 * system to open an external feedback web page. It reads the Android context from composition and
 * keeps no state.
 */
package com.prilatix.bjjcoach.navigation

import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.theme.AppTypography
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing

@Composable
fun BetaBanner(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(AppColors.warningOrange)
            .clickable {
                // runCatching swallows any exception from startActivity, such as when no installed
                // app can handle the link, so the tap then does nothing instead of crashing.
                runCatching {
                    // NEW_TASK lets the view intent start even when the context is not an
                    // Activity.
                    context.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse("https://beta.example/beta-feedback"))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                    )
                }
            }
            .padding(horizontal = AppSpacing.standard, vertical = AppSpacing.extraSmall),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        Text(
            text = "Beta — tap to report issues",
            color = AppColors.textOnBrand,
            style = AppTypography.footnote,
        )
    }
}
