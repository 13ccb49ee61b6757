package com.evlenia.niannian.app

import androidx.activity.compose.BackHandler
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evlenia.niannian.app.agent.AgentViewModel
import com.evlenia.niannian.app.agent.StudioViewModel
import com.evlenia.niannian.app.agent.WorkbenchHandoff
import com.evlenia.niannian.platform.ReminderPermissions
import kotlinx.coroutines.launch

/**
 * 主界面：三个 tab（对话 / 工作台 / 画室）套在会话侧栏里。页面级的跳转（任务、资料库、设置…）
 * 由 [AfterConsentContent] 经回调接住。
 */
@Composable
internal fun ChatScreen(
    viewModel: ChatViewModel,
    activeTab: MainTab,
    onTabChange: (MainTab) -> Unit,
    isLoggedIn: Boolean,
    handoff: WorkbenchHandoff?,
    onHandoffConsumed: () -> Unit,
    onOpenTasks: () -> Unit,
    onOpenKnowledge: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenCredits: () -> Unit,
    onOpenModels: () -> Unit,
    onSuggestionTap: (WorkbenchSuggestInfo) -> Unit,
    showNavHint: Boolean,
    onNavHintDone: () -> Unit,
    requireLogin: (() -> Unit) -> Unit,
) {
    val context = LocalContext.current
    val agentVm: AgentViewModel = viewModel()
    val studioVm: StudioViewModel = viewModel()
    val uiState = viewModel.state.collectAsState()
    val agentState = agentVm.state.collectAsState()
    val studioState = studioVm.state.collectAsState()
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    // 后台运行受限与「已去设置过」：回到前台时重读，用户可能刚从系统设置回来。
    var backgroundSetupRequired by remember { mutableStateOf(ReminderPermissions.requiresBackgroundRunSetup(context)) }
    var backgroundSettingsOpened by remember { mutableStateOf(ReminderPermissions.backgroundRunSettingsOpened(context)) }
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                backgroundSetupRequired = ReminderPermissions.requiresBackgroundRunSetup(context)
                backgroundSettingsOpened = ReminderPermissions.backgroundRunSettingsOpened(context)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        ObserverRemovalEffect(lifecycleOwner, observer)
    }
    // 进入工作台或画室 tab 时连上 agent（画室不声明工作台可见），离开工作台时让它放掉连接。
    DisposableEffect(activeTab) {
        if (activeTab != MainTab.CHAT) agentVm.connect(claimVisible = activeTab == MainTab.WORK)
        AgentLeaveEffect(activeTab == MainTab.WORK, agentVm)
    }
    // 侧栏开着时，返回键先收起侧栏。
    BackHandler(drawerState.isOpen) { scope.launch { drawerState.close() } }
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ChatScreenDrawerContent(
                vm = viewModel,
                signedIn = isLoggedIn,
                drawerState = drawerState,
                uiState = uiState,
                loginGate = requireLogin,
                onSelectTab = onTabChange,
                scope = scope,
                agentVm = agentVm,
                studioVm = studioVm,
                onOpenTasks = onOpenTasks,
                onOpenKnowledge = onOpenKnowledge,
                onOpenSettings = onOpenSettings,
                onOpenModels = onOpenModels,
                onOpenCredits = onOpenCredits,
                agentState = agentState,
                studioState = studioState,
            )()
        },
    ) {
        ChatScreenContent(
            selectedTab = activeTab,
            vm = viewModel,
            onSelectTab = onTabChange,
            onOpenTasks = onOpenTasks,
            onOpenModels = onOpenModels,
            onHandoffToWorkbench = onSuggestionTap,
            navHint = showNavHint,
            onNavHintDismiss = onNavHintDone,
            loginGate = requireLogin,
            backgroundSetupRequired = backgroundSetupRequired,
            backgroundSettingsOpened = backgroundSettingsOpened,
            scope = scope,
            drawerState = drawerState,
            studioVm = studioVm,
            signedIn = isLoggedIn,
            workbenchHandoff = handoff,
            onWorkbenchHandoffConsumed = onHandoffConsumed,
            agentVm = agentVm,
            uiState = uiState,
            agentUiState = agentState,
        )
    }
}
