/*
 * Chooses the single full-screen page to show after consent from a set of saved flags, view model
 * state and sign-in state, and falls back to the chat shell when nothing else is open. Pages open
 * by setting a flag or value, and close by clearing it, through callbacks passed to each screen.
 * The activity's request counters drive some flags from outside, and view model state drives
 * others. Login is gated through a shared sheet that can hold one deferred action until sign-in
 * succeeds. An account-claim dialog is drawn over whichever page is chosen.
 */
package com.evlenia.niannian.app

import android.content.SharedPreferences
import androidx.activity.compose.BackHandler
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import com.evlenia.niannian.app.agent.WorkbenchHandoff
import com.evlenia.niannian.app.auth.AuthScreen
import com.evlenia.niannian.app.auth.AuthUiState
import com.evlenia.niannian.app.settings.AboutSettingsScreen
import com.evlenia.niannian.app.settings.AssistantSettingsScreen
import com.evlenia.niannian.app.settings.ChangelogScreen
import com.evlenia.niannian.app.settings.KnowledgeSettingsScreen
import com.evlenia.niannian.app.settings.ModelServiceSettingsScreen
import com.evlenia.niannian.app.settings.PrivacySettingsScreen
import com.evlenia.niannian.app.settings.SettingsScreen
import com.evlenia.niannian.app.settings.SettingsSection
import com.evlenia.niannian.app.settings.SyncSettingsScreen
import com.evlenia.niannian.app.settings.VoiceSettingsScreen
import com.evlenia.niannian.platform.AccountPartition

/**
 * The app body shown once consent is given: picks the one full-screen page
 * that is open, falling back to the chat shell.
 */
@Composable
internal fun AfterConsentContent(
        activity: MainActivity,
        needOnboarding: Boolean,
        hintPrefs: SharedPreferences,
) {
    // Main view model state, collected so that every change recomposes the page choice below.
    val state by activity.viewModel.state.collectAsState()
    // Saveable flags survive activity recreation. Onboarding starts from the caller's value and
    // afterwards changes only through its finish callback and the chat request.
    var onboarding by rememberSaveable { mutableStateOf(needOnboarding) }
    // Guide replay opened from the about page.
    var tour by rememberSaveable { mutableStateOf(false) }
    var changelog by rememberSaveable { mutableStateOf(false) }
    var models by rememberSaveable { mutableStateOf(false) }
    var memories by rememberSaveable { mutableStateOf(false) }
    var knowledge by rememberSaveable { mutableStateOf(false) }
    var folderSync by rememberSaveable { mutableStateOf(false) }
    var contacts by rememberSaveable { mutableStateOf(false) }
    var tasks by rememberSaveable { mutableStateOf(false) }
    // Starts on the tab recorded for cold start, and keeps the current tab across recreation.
    var mainTab by rememberSaveable { mutableStateOf(activity.coldStartTab) }
    // The tab in view is where the next cold start lands.
    LaunchedEffect(mainTab) { activity.viewModel.recordTab(mainTab) }
    // Settings index and the section page pushed from it.
    var settingsOpen by rememberSaveable { mutableStateOf(false) }
    // Null shows the settings index when settingsOpen is set, and a value shows that section's
    // page instead.
    var settingsSection by rememberSaveable { mutableStateOf<SettingsSection?>(null) }
    var accountOpen by rememberSaveable { mutableStateOf(false) }
    var creditsOpen by rememberSaveable { mutableStateOf(false) }
    var plansOpen by rememberSaveable { mutableStateOf(false) }
    var agreementsOpen by rememberSaveable { mutableStateOf(false) }
    var permissionsOpen by rememberSaveable { mutableStateOf(false) }
    // Document viewer shown over whatever page opened it.
    var legalDoc by rememberSaveable { mutableStateOf<LegalDoc?>(null) }
    // Sign-in state. Several branches test it for SignedIn to decide whether to gate an action or
    // show account details.
    val authUi by activity.authViewModel.state.collectAsState()
    // Uses remember rather than rememberSaveable, so the sheet, handoff, ticked agreement and
    // deferred action all reset when the activity is recreated.
    var authSheet by remember { mutableStateOf(false) }
    // Workbench handoff staged by a suggestion card, consumed by the chat screen.
    var handoff by remember { mutableStateOf<WorkbenchHandoff?>(null) }
    // Login sheet: the agreement and privacy policy ticked; cleared whenever the sheet closes.
    var legalAccepted by remember { mutableStateOf(false) }
    // Action deferred until the user has signed in.
    var afterAuthAction by remember { mutableStateOf<(() -> Unit)?>(null) }
    // Signing in closes the sheet and runs the action that was waiting for it.
    LaunchedEffect(authUi) {
        // Acts only while the sheet is open, so signing in some other way does not run a stale
        // deferred action.
        if (authUi is AuthUiState.SignedIn && authSheet) {
            authSheet = false
            legalAccepted = false
            // Reads and clears the action before calling it, so an action that defers a new action
            // through hostRequireLogin is not wiped out afterwards.
            val pending = afterAuthAction
            afterAuthAction = null
            pending?.invoke()
        }
    }
    // Runs the action right away when signed in; otherwise keeps it and opens the login sheet.
    val hostRequireLogin: (() -> Unit) -> Unit = { action ->
        if (authUi is AuthUiState.SignedIn) action() else { afterAuthAction = action; authSheet = true }
    }
    // Each request counter reruns its effect whenever its value changes, so every bump reopens the
    // page even if it was closed since the last bump. Zero means no request yet, and a value
    // already non-zero at first composition acts at once.
    val openTasksRequest = activity.openTasksRequest
    LaunchedEffect(openTasksRequest.intValue) {
        if (openTasksRequest.intValue != 0) {
            tasks = true
        }
    }
    val openWorkbenchRequest = activity.openWorkbenchRequest
    LaunchedEffect(openWorkbenchRequest.intValue) {
        if (openWorkbenchRequest.intValue != 0) {
            mainTab = MainTab.WORK
        }
    }
    // A chat request closes every page and returns to the chat tab.
    val openChatRequest = activity.openChatRequest
    // Clears every flag that the when below tests, so the else branch (chat) is chosen. A deferred
    // login action is dropped rather than run.
    LaunchedEffect(openChatRequest.intValue) {
        if (openChatRequest.intValue != 0) {
            onboarding = false
            tour = false
            changelog = false
            models = false
            memories = false
            knowledge = false
            folderSync = false
            contacts = false
            tasks = false
            mainTab = MainTab.CHAT
            settingsOpen = false
            settingsSection = null
            accountOpen = false
            creditsOpen = false
            plansOpen = false
            agreementsOpen = false
            permissionsOpen = false
            legalDoc = null
            legalAccepted = false
            authSheet = false
            afterAuthAction = null
            // A task open in the detail page is the view model's state; it is closed too.
            activity.viewModel.cancelEditTask()
        }
    }
    // A positive prompt count opens the sheet only for a signed-out user. No action is deferred,
    // so signing in just closes the sheet.
    LaunchedEffect(state.loginPrompt) {
        if (state.loginPrompt > 0 && authUi !is AuthUiState.SignedIn) {
            authSheet = true
        }
    }
    // Unlike a chat request, this opens the sheet without touching other pages. The sheet's branch
    // ranks above most pages, so it shows on top of them.
    val openAuthRequest = activity.openAuthRequest
    LaunchedEffect(openAuthRequest.intValue) {
        if (openAuthRequest.intValue != 0 && authUi !is AuthUiState.SignedIn) {
            authSheet = true
        }
    }
    // Update and what's-new dialogs stay hidden during onboarding and the login sheet.
    if (!onboarding && !authSheet) {
        // The cellular confirmation can appear together with the update dialog, but what's-new is
        // held back while the update dialog is up.
        if (state.updateDialog) UpdateDialog(activity.viewModel, state)
        if (state.updateCellularConfirm) UpdateCellularConfirmDialog(activity.viewModel, state)
        if (!state.updateDialog) WhatsNewDialog(activity.viewModel, state)
    }
    // Delegated properties cannot be smart-cast, so they are copied into locals to allow the
    // non-null use inside the branches.
    val legalOverride = legalDoc
    val openSection = settingsSection
    // The first true branch wins, so the order acts as a back stack. Clearing a higher flag
    // reveals the next page still open below. For example, with settingsOpen and models both set,
    // the models page shows, and its back returns to the settings index.
    when {
        // Marks onboarding finished in the view model and hides it before asking for startup
        // permissions.
        onboarding ->
            OnboardingScreen(
                    activity.viewModel,
                    onFinish = {
                        activity.viewModel.finishOnboarding()
                        onboarding = false
                        activity.requestStartupPermissions()
                    }
            )
        // Replay of the guide only closes itself and records nothing.
        tour ->
            OnboardingScreen(
                    activity.viewModel,
                    isTour = true,
                    onFinish = { tour = false }
            )
        changelog -> ChangelogScreen(activity.viewModel, onBack = { changelog = false })
        // Ranked above the login sheet, so terms opened from the sheet cover it, and back returns
        // to the sheet with its tick state kept.
        legalOverride != null ->
            LegalDocScreen(legalOverride, onBack = { legalDoc = null })
        authSheet -> {
            // Back cancels the sign-in and drops any deferred action.
            BackHandler {
                // Cancels any authorization in progress before closing, so a later result does not
                // act on a sheet the user left.
                activity.authViewModel.cancelActiveAuthorization()
                authSheet = false
                legalAccepted = false
                afterAuthAction = null
            }
            // The one-time code is only collected while the sheet is composed.
            val otpCode by activity.authViewModel.otpCode.collectAsState()
            AuthScreen(
                state = authUi,
                otpCode = otpCode,
                onRequestOtpCode = { channel, target, accepted ->
                    activity.authViewModel.requestOtpCode(channel, target, accepted)
                },
                onOtpSignIn = { channel, target, code, accepted ->
                    activity.authViewModel.beginOtpSignIn(channel, target, code, accepted)
                },
                onPasswordSignIn = { account, password ->
                    activity.authViewModel.beginPasswordSignIn(account, password)
                },
                onOpenHostedPage = { activity.authViewModel.beginHostedAuthorization() },
                wechatEnabled = true,
                legalAccepted = legalAccepted,
                onLegalAcceptedChange = { legalAccepted = it },
                onWechatAuthorize = { accepted ->
                    activity.authViewModel.beginWechatAuthorization(accepted)
                },
                onOpenTerms = { legalDoc = LegalDoc.USER_AGREEMENT },
                onOpenPrivacy = { legalDoc = LegalDoc.PRIVACY_POLICY },
                onConfirmPartitionSwitch = { activity.authViewModel.confirmPartitionSwitch() },
                onCancelPartitionSwitch = { activity.authViewModel.cancelPartitionSwitch() },
            )
        }
        // Ranked above the task detail page, so contacts opened from a task show over it, and back
        // returns to the task.
        contacts ->
            ContactsScreen(activity.viewModel, onBack = { contacts = false })
        // Shown while the view model holds a task being edited. It takes no back callback here, so
        // closing it goes through view model state, as cancelEditTask does for a chat request.
        state.editingTask != null ->
            TaskDetailScreen(
                    activity.viewModel,
                    onOpenContacts = { contacts = true },
            )
        // Model, memory, knowledge and folder sync pages rank above the settings index and its
        // sections, so opening one from there layers it on top.
        models ->
            ModelsScreen(
                    activity.viewModel,
                    onBack = { models = false },
            )
        memories ->
            MemoriesScreen(activity.viewModel, onBack = { memories = false })
        knowledge ->
            KnowledgeScreen(activity.viewModel, onBack = { knowledge = false })
        folderSync ->
            FolderSyncScreen(
                    activity.viewModel,
                    onBack = { folderSync = false },
            )
        // Ranked above agreements, so permissions opened from the agreements page or the privacy
        // section cover them until back.
        permissionsOpen ->
            AppPermissionsScreen(onBack = { permissionsOpen = false })
        agreementsOpen -> {
            AgreementsScreen(
                onOpenDoc = { legalDoc = it },
                onOpenPermissions = { permissionsOpen = true },
                onBack = { agreementsOpen = false },
            )
        }
        accountOpen -> {
            val signedIn = authUi is AuthUiState.SignedIn
            // Compares the active data partition with the default each time this branch
            // recomposes.
            val isDefaultPartition = AccountPartition.active(activity) == AccountPartition.DEFAULT
            // Sign-in from here opens the sheet with no deferred action, and sign-out passes an
            // empty completion callback.
            AccountScreen(
                signedIn = signedIn,
                dataSpaceDefault = isDefaultPartition,
                accountName = (authUi as? AuthUiState.SignedIn)?.displayName,
                accountEmail = (authUi as? AuthUiState.SignedIn)?.email,
                onSignIn = { authSheet = true },
                onSignOut = { activity.authViewModel.signOut({}) },
                onBack = { accountOpen = false },
            )
        }
        // Plans rank above credits, so credits can open plans, and back from plans returns to
        // credits.
        plansOpen -> {
            PlansScreen(
                activity.viewModel,
                onBack = { plansOpen = false },
            )
        }
        creditsOpen -> {
            CreditsScreen(
                activity.viewModel,
                onBack = { creditsOpen = false },
                onOpenPlans = { plansOpen = true },
            )
        }
        tasks ->
            TasksScreen(
                    activity.viewModel,
                    onBack = { tasks = false },
            )
        // Each section's back clears only the section, leaving settingsOpen set, so the index
        // shows again.
        openSection != null -> {
            val closeSection = { settingsSection = null }
            when (openSection) {
                SettingsSection.ASSISTANT ->
                    AssistantSettingsScreen(
                            activity.viewModel,
                            onBack = closeSection,
                    )
                // Knowledge and folder sync open pages ranked above this branch, so they cover the
                // section until closed.
                SettingsSection.KNOWLEDGE ->
                    KnowledgeSettingsScreen(
                            activity.viewModel,
                            onOpenKnowledge = { knowledge = true },
                            onOpenFolderSync = { folderSync = true },
                            onBack = closeSection,
                    )
                SettingsSection.VOICE ->
                    VoiceSettingsScreen(
                            activity.viewModel,
                            onOpenContacts = { contacts = true },
                            onBack = closeSection,
                    )
                SettingsSection.PRIVACY ->
                    PrivacySettingsScreen(
                            activity.viewModel,
                            onOpenMemories = { memories = true },
                            onOpenPermissions = { permissionsOpen = true },
                            onBack = closeSection,
                    )
                SettingsSection.SYNC ->
                    SyncSettingsScreen(activity.viewModel, onBack = closeSection)
                SettingsSection.LLM_SERVICE ->
                    ModelServiceSettingsScreen(activity.viewModel, onBack = closeSection)
                SettingsSection.ABOUT ->
                    AboutSettingsScreen(
                            activity.viewModel,
                            onOpenTour = { tour = true },
                            onOpenAgreements = { agreementsOpen = true },
                            onOpenChangelog = { changelog = true },
                            onBack = closeSection,
                    )
            }
        }
        // The settings index also opens account and credits, which rank above it.
        settingsOpen ->
            SettingsScreen(
                    activity.viewModel,
                    onOpenSection = { settingsSection = it },
                    onOpenModels = { models = true },
                    onBack = { settingsOpen = false },
                    signedIn = authUi is AuthUiState.SignedIn,
                    onOpenAccount = { accountOpen = true },
                    onOpenCredits = { creditsOpen = true },
            )
        else -> {
            // The drawer hint shows until it has been dismissed once.
            var showNavHint by rememberSaveable {
                // State remembered inside a branch is discarded when another page is chosen, so
                // the flag is re-read from preferences on each return to chat. That makes the
                // stored preference what keeps the hint dismissed.
                mutableStateOf(!hintPrefs.getBoolean("nav_drawer_hint_done", false))
            }
            // The handoff is held at the top level, so a staged handoff survives the login sheet
            // until the chat screen reports it consumed.
            ChatScreen(
                    viewModel = activity.viewModel,
                    activeTab = mainTab,
                    onTabChange = { mainTab = it },
                    isLoggedIn = authUi is AuthUiState.SignedIn,
                    handoff = handoff,
                    onHandoffConsumed = { handoff = null },
                    onOpenTasks = { tasks = true },
                    onOpenKnowledge = { knowledge = true },
                    onOpenSettings = { settingsOpen = true },
                    onOpenCredits = { creditsOpen = true },
                    onOpenModels = { models = true },
                    // Stage the handoff, then switch to the workbench once signed in.
                    onSuggestionTap = { card ->
                        handoff = WorkbenchHandoff(question = card.question, files = card.files)
                        hostRequireLogin { mainTab = MainTab.WORK }
                    },
                    showNavHint = showNavHint,
                    onNavHintDone = {
                        showNavHint = false
                        hintPrefs.edit().putBoolean("nav_drawer_hint_done", true).apply()
                    },
                    requireLogin = hostRequireLogin,
            )
        }
    }

    // Pending account claim: shown over every page until it is resolved.
    if ((authUi as? AuthUiState.SignedIn)?.claimPending == true) {
        // An empty dismiss handler means tapping outside or pressing back does nothing, so only
        // one of the two buttons resolves the claim. Each button helper is called with the
        // activity to get a composable, which is then invoked.
        AlertDialog(
                onDismissRequest = {},
                confirmButton = { ClaimPartitionButton(activity)() },
                dismissButton = { MoveOwnPartitionButton(activity)() },
                title = { Text("切换账号") },
                text = { Text("本机数据将归入当前登录的账号。") },
        )
    }
}
