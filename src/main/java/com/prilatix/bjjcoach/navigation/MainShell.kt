/*
 * Builds the app's root screen: a banner and top bar, the selected tab's flow, and a bottom bar
 * that stacks a context-sensitive action row above the tab switcher. All shell state is local
 * Compose state inside MainShell, and taps in the top bar, action bar and tab bar only change that
 * state, which then decides which flow and which sheets are composed. The four AI view models come
 * from the ViewModelStoreOwner under fixed keys and are shared by the settings sheet and the chat
 * sheet. Sub-tab navigation state and a SheetController are passed down through composition
 * locals, so nested screens can go back or request an add sheet without callbacks through every
 * layer. When the shell enters composition, a crash trace stored by the previous process is
 * offered in a snackbar.
 */
package com.prilatix.bjjcoach.navigation

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.prilatix.bjjcoach.core.CrashReporter
import com.prilatix.bjjcoach.data.local.AiDataStore
import com.prilatix.bjjcoach.designsystem.theme.AppColors
import com.prilatix.bjjcoach.designsystem.tokens.AppShadows
import com.prilatix.bjjcoach.designsystem.tokens.AppSpacing
import com.prilatix.bjjcoach.designsystem.tokens.appShadow
import com.prilatix.bjjcoach.features.ai.AiActionHistoryViewModel
import com.prilatix.bjjcoach.features.ai.AiChatSheet
import com.prilatix.bjjcoach.features.ai.AiChatViewModel
import com.prilatix.bjjcoach.features.ai.AiConversationHistoryViewModel
import com.prilatix.bjjcoach.features.ai.AiSettingsViewModel
import com.prilatix.bjjcoach.features.ai.rememberAiImagePicker
import com.prilatix.bjjcoach.features.ai.rememberAiVoiceRecorder
import com.prilatix.bjjcoach.features.finance.FinanceFlow
import com.prilatix.bjjcoach.features.members.MembersFlow
import com.prilatix.bjjcoach.features.merch.MerchFlow
import com.prilatix.bjjcoach.features.schedule.ScheduleFlow
import com.prilatix.bjjcoach.features.settings.SettingsSheet
import com.prilatix.bjjcoach.features.shell.AddSheet
import com.prilatix.bjjcoach.features.shell.LocalSheetController
import com.prilatix.bjjcoach.features.shell.MainShellAddSheetHost
import com.prilatix.bjjcoach.features.shell.SheetController
import com.prilatix.bjjcoach.managers.AiSettingsManager
import com.prilatix.bjjcoach.managers.AuthManager
import com.prilatix.bjjcoach.managers.CurrencyManager
import com.prilatix.bjjcoach.managers.LanguageManager
import com.prilatix.bjjcoach.managers.LocalUnitsManager
import com.prilatix.bjjcoach.managers.NotificationsManager
import com.prilatix.bjjcoach.managers.ThemeManager
import com.prilatix.bjjcoach.managers.UnitsManager
import com.prilatix.bjjcoach.networking.NetworkContainer

/**
 * Shell principal do app.
 *
 * Estrutura:
 * - Coluna vertical: BetaBanner e AppTopBar em cima, area de conteudo no meio
 * - ContextualActionBar + CustomTabBar encaixados na base
 * - Conteudo da aba ativa ocupa o resto via [ScheduleFlow] / [MembersFlow] /
 *   [FinanceFlow] / [MerchFlow]
 *
 * State:
 * - tabState: aba ativa (persistida via rememberSaveable)
 * - subTabState: sub-tab compartilhada via [LocalCoachSubTabState]
 * - showSettingsState / showAiChatState: abrem sheets globais
 * - activeAddSheetState: recebe o sheet pedido pelo SheetController
 *
 * SheetController:
 * - Fornecido via [LocalSheetController]; [SheetController.open] grava o sheet
 *   pedido em activeAddSheetState
 */
@Composable
fun MainShell(
    auth: AuthManager,
    themeManager: ThemeManager,
    languageManager: LanguageManager,
    unitsManager: UnitsManager,
    currencyManager: CurrencyManager,
    notificationsManager: NotificationsManager,
    onOpenDesignSystem: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // rememberSaveable keeps the selected tab across configuration changes and process recreation,
    // while the sheet flags below use plain remember, so any open settings, chat or add sheet is
    // closed after such a recreation.
    var tabState by rememberSaveable { mutableStateOf(CoachTab.Schedule) }
    var showSettingsState by remember { mutableStateOf(false) }
    var showAiChatState by remember { mutableStateOf(false) }
    // Null means no add sheet is shown; any non-null value is shown by MainShellAddSheetHost,
    // whose onDismiss resets it to null, and assigning a new value while one is open replaces it.
    var activeAddSheetState by remember { mutableStateOf<AddSheet?>(null) }
    // The same state object is provided through LocalCoachSubTabState below and read by the
    // BackHandler, so flows, the action bar and system back all act on one navigation context.
    val subTabState = rememberCoachSubTabState()
    val context = LocalContext.current
    // Keyed on context, so the store and manager are fetched again only if the LocalContext
    // instance changes, not on every recomposition.
    val aiDataStore = remember(context) { AiDataStore.get(context) }
    val aiSettingsManager = remember(context) { AiSettingsManager.get(context) }
    // viewModel with a key returns the instance already stored under that key for the current
    // ViewModelStoreOwner, so the initializer runs only when none exists and captures the
    // aiDataStore and aiSettingsManager of that composition; the four different keys keep the four
    // AI view models separate.
    val aiChatViewModel: AiChatViewModel =
        viewModel(
            key = "ai-chat",
            initializer = {
                AiChatViewModel(
                    repository = NetworkContainer.aiRepository,
                    dataStore = aiDataStore,
                    settingsManager = aiSettingsManager
                )
            }
        )
    // Uses the same repository and data store as the chat view model, so both work over the same
    // saved conversations.
    val aiConversationHistoryViewModel: AiConversationHistoryViewModel =
        viewModel(
            key = "ai-history",
            initializer = {
                AiConversationHistoryViewModel(
                    repository = NetworkContainer.aiRepository,
                    dataStore = aiDataStore
                )
            }
        )
    val aiActionHistoryViewModel: AiActionHistoryViewModel =
        viewModel(
            key = "ai-actions",
            initializer = {
                AiActionHistoryViewModel(repository = NetworkContainer.aiRepository)
            }
        )
    // Built on the same aiSettingsManager instance the chat view model receives.
    val aiSettingsViewModel: AiSettingsViewModel =
        viewModel(
            key = "ai-settings",
            initializer = { AiSettingsViewModel(manager = aiSettingsManager) }
        )
    // Created at shell level and passed into AiChatSheet, so they are not tied to whether the chat
    // sheet is currently composed.
    val aiImagePicker = rememberAiImagePicker()
    val aiVoiceRecorder = rememberAiVoiceRecorder()
    // Remembered so that the LaunchedEffect below and the SnackbarHost at the end of the layout
    // share one host across recompositions.
    val snackbarHostState = remember { SnackbarHostState() }
    val clipboardManager = LocalClipboardManager.current

    // Surface a snackbar for any crash from the previous process —
    // the trace is consumed from `CrashReporter` and the user gets a
    // one-tap copy.
    LaunchedEffect(Unit) {
        // With no stored crash the effect returns before showing anything; the Unit key means the
        // effect runs once each time MainShell enters composition.
        val trace = CrashReporter.consumePreviousCrash(context)
            ?: return@LaunchedEffect
        // showSnackbar suspends until the snackbar is dismissed, times out or its action is
        // tapped, and returns which of these happened.
        val result = snackbarHostState.showSnackbar(
            message = "App crashed last session — tap Copy to grab the trace",
            actionLabel = "Copy",
            duration = SnackbarDuration.Long,
        )
        // A timeout or swipe returns Dismissed, which leaves the clipboard unchanged.
        if (result == SnackbarResult.ActionPerformed) {
            clipboardManager.setText(AnnotatedString(trace))
        }
    }

    // remember without keys gives one controller for the shell's lifetime, so LocalSheetController
    // does not change on recomposition; open writes through the delegated state setter, so a call
    // from any nested screen recomposes MainShellAddSheetHost with the new sheet.
    val sheetController = remember {
        object : SheetController {
            override fun open(sheet: AddSheet) {
                activeAddSheetState = sheet
            }
        }
    }

    // Only the top corners are rounded, and the same shape feeds both the shadow and the
    // background below so their outlines match.
    val bottomBarShape = RoundedCornerShape(
        topStart = AppSpacing.bottomNavCornerRadius,
        topEnd = AppSpacing.bottomNavCornerRadius,
        bottomEnd = 0.dp,
        bottomStart = 0.dp,
    )

    // System back on a detail goes where the action bar's back control goes.
    BackHandler(enabled = subTabState.navigationContext != NavigationContext.Root) { subTabState.navigateBack() }

    // The locals wrap the whole layout, including the sheets and add sheet host, so everything
    // drawn below can read them.
    CompositionLocalProvider(
        LocalCoachSubTabState provides subTabState,
        LocalSheetController provides sheetController,
        LocalUnitsManager provides unitsManager,
    ) {
        // A Box lets the bottom bar, sheets and snackbar overlay the column; children declared
        // later are drawn above earlier ones.
        Box(
            modifier = modifier
                .fillMaxSize()
                .background(AppColors.background),
        ) {
            // systemBarsPadding keeps the banner, top bar and flow content clear of the status and
            // navigation bars.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .systemBarsPadding(),
            ) {
                BetaBanner()
                AppTopBar(
                    onProfileClick = onOpenDesignSystem,
                    onSettingsClick = { showSettingsState = true },
                )
                // The bottom padding reserves room for the bottom bar, which is overlaid by the
                // outer Box instead of sharing this column, so the end of each flow stays visible
                // above it.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(bottom = AppSpacing.bottomNavClearance),
                ) {
                    // Only the selected tab's flow is in composition; state remembered inside a
                    // flow is dropped when its tab is left.
                    when (tabState) {
                        CoachTab.Schedule -> ScheduleFlow()
                        CoachTab.Members -> MembersFlow()
                        CoachTab.Finance -> FinanceFlow()
                        CoachTab.Merch -> MerchFlow()
                    }
                }
            }

            // Bottom bar fixada na base da tela
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .appShadow(
                        shadow = AppShadows.bottomNav,
                        shape = bottomBarShape,
                    )
                    .background(
                        color = AppColors.background,
                        shape = bottomBarShape,
                    )
                    .navigationBarsPadding(),
            ) {
                // Stacks the action row above the tab bar with extraSmall spacing and a small gap
                // to the bar's top edge.
                Column(
                    modifier = Modifier.padding(top = AppSpacing.small),
                    verticalArrangement = Arrangement.spacedBy(AppSpacing.extraSmall),
                ) {
                    // onAITapped is the entry point that opens the AI chat sheet.
                    ContextualActionBar(
                        selectedTab = tabState,
                        onAITapped = { showAiChatState = true },
                        onAction = { action ->
                            when (action) {
                                // Sub-tab changes are written straight into the shared sub-tab
                                // state, so flows that read LocalCoachSubTabState follow the
                                // selection.
                                ContextAction.NavigateBack -> subTabState.navigateBack()
                                is ContextAction.ScheduleSubTabChanged ->
                                    subTabState.schedule = action.tab
                                is ContextAction.MembersSubTabChanged ->
                                    subTabState.members = action.tab
                                // Each add action maps to one AddSheet, for example AddSchedule
                                // opens AddSession and NewMerchTransaction opens NewSale; setting
                                // the state is all it takes for the host below to show it.
                                ContextAction.AddSchedule ->
                                    activeAddSheetState = AddSheet.AddSession
                                ContextAction.AddMember ->
                                    activeAddSheetState = AddSheet.AddMember
                                ContextAction.AddGroup ->
                                    activeAddSheetState = AddSheet.AddGroup
                                ContextAction.AddTransaction ->
                                    activeAddSheetState = AddSheet.AddTransaction
                                ContextAction.NewMerchTransaction ->
                                    activeAddSheetState = AddSheet.NewSale
                                ContextAction.AddProduct ->
                                    activeAddSheetState = AddSheet.AddProduct
                                // Sem acao aqui.
                                ContextAction.FeeSettings,
                                ContextAction.OpenScheduleSearch -> Unit
                            }
                        },
                    )
                    // Switching tabs resets navigationContext to Root but leaves the schedule and
                    // members sub-tab selections alone, so a tab reopens at its root on the last
                    // chosen sub-tab. Re-tapping the open tab keeps its screen and action bar.
                    CustomTabBar(
                        selectedTab = tabState,
                        onSelect = { newTab ->
                            if (newTab != tabState) subTabState.navigationContext = NavigationContext.Root
                            tabState = newTab
                        },
                    )
                }
            }

            // Sheets globais e contextuais
            if (showSettingsState) {
                // Receives the same AI view models as the chat sheet; onOpenConversation first
                // loads the chosen conversation into the chat view model, then closes settings and
                // opens chat, so the chat sheet appears already on that conversation.
                SettingsSheet(
                    auth = auth,
                    themeManager = themeManager,
                    languageManager = languageManager,
                    unitsManager = unitsManager,
                    currencyManager = currencyManager,
                    notificationsManager = notificationsManager,
                    aiSettingsManager = aiSettingsManager,
                    aiSettingsViewModel = aiSettingsViewModel,
                    aiConversationHistoryViewModel = aiConversationHistoryViewModel,
                    aiActionHistoryViewModel = aiActionHistoryViewModel,
                    onDismiss = { showSettingsState = false },
                    onOpenConversation = { aiChatViewModel.openConversation(it); showSettingsState = false; showAiChatState = true },
                )
            }

            // Dismissing only clears the flag; the view model lives in the ViewModelStore, not in
            // the sheet, so the same instance is handed back when chat is reopened.
            if (showAiChatState) {
                AiChatSheet(
                    viewModel = aiChatViewModel,
                    conversationHistoryViewModel = aiConversationHistoryViewModel,
                    actionHistoryViewModel = aiActionHistoryViewModel,
                    aiSettingsViewModel = aiSettingsViewModel,
                    onDismiss = { showAiChatState = false },
                    imagePicker = aiImagePicker,
                    voiceRecorder = aiVoiceRecorder,
                )
            }

            // Host do AddSheet ativo; dispensar limpa o sheet.
            MainShellAddSheetHost(
                sheet = activeAddSheetState,
                onDismiss = { activeAddSheetState = null },
            )

            // Snackbar host for surfacing the crash trace.
            // Aligned to the bottom-center, just above the bottom nav clearance.
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = AppSpacing.bottomNavClearance)
                    .systemBarsPadding(),
            )
        }
    }
}
