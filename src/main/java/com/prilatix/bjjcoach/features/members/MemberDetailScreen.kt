package com.prilatix.bjjcoach.features.members

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.features.shell.LocalSheetController
import com.prilatix.bjjcoach.shared.SubmitState
import com.prilatix.bjjcoach.shared.UiState
import com.prilatix.bjjcoach.shared.components.PreviewPillOverlay
import java.time.format.DateTimeFormatter

private val sectionDateFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("d MMM")
/**
 * Renders like "Tue 4 Mar • 18:30", using the default locale.
 */
private val sectionDayTimeFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("EEE d MMM \u2022 HH:mm")

@Composable
fun MemberDetailScreen(
  memberId: String,
  onBack: () -> Unit,
  modifier: Modifier = Modifier,
) {
  val segment = rememberSaveable { mutableStateOf(MemberSegment.Overview) }
  // The key includes memberId so each member gets its own ViewModel; with one fixed key, opening
  // another member would reuse the earlier member's instance.
  val viewModel: MemberDetailViewModel = viewModel(
    key = "member-detail-$memberId",
    factory = viewModelFactory {
      initializer { MemberDetailViewModel(memberId) }
    },
  )
  val memberState = viewModel.member.collectAsStateWithLifecycle()
  val deleteState = viewModel.deleteState.collectAsStateWithLifecycle()
  // Null while loading or after a failure, so the content must handle a missing member.
  val member = (memberState.value as? UiState.Success)?.data
  val sheetController = LocalSheetController.current
  // Plain remember, so an open delete dialog closes when the activity is recreated.
  val showDeleteDialog = remember { mutableStateOf(false) }

  // Leave the screen once the member has been deleted.
  LaunchedEffect(deleteState.value) {
    if (deleteState.value is SubmitState.Success) {
      showDeleteDialog.value = false
      onBack()
    }
  }

  PreviewPillOverlay(
    modifier = modifier,
    bottomPadding = AppSpacing.tabButtonHeight + AppSpacing.small,
  ) {
    MemberDetailContent(
      member,
      onBack,
      sheetController,
      deleteState,
      showDeleteDialog,
      viewModel,
      memberState,
      segment,
    )
  }
}
