/*
 * Chooses the main pane for the selected tab (chat, workbench or studio) and hands each one its
 * view models, login gate and a drawer opener. Each drawer opener launches drawerState.open() in
 * the supplied scope, because open() suspends. The workbench and studio panes catch system back
 * and switch to chat. Studio reads the agent view model's connection and auth state from
 * agentUiState.
 */
package com.evlenia.niannian.app

import androidx.activity.compose.BackHandler
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.evlenia.niannian.app.agent.AgentViewModel
import com.evlenia.niannian.app.agent.StudioTab
import com.evlenia.niannian.app.agent.StudioViewModel
import com.evlenia.niannian.app.agent.WorkbenchHandoff
import com.evlenia.niannian.app.agent.WorkbenchScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ChatScreenContent(
    selectedTab: MainTab,
    vm: ChatViewModel,
    onSelectTab: (MainTab) -> Unit,
    onOpenTasks: () -> Unit,
    onOpenModels: () -> Unit,
    onHandoffToWorkbench: (WorkbenchSuggestInfo) -> Unit,
    navHint: Boolean,
    onNavHintDismiss: () -> Unit,
    loginGate: (() -> Unit) -> Unit,
    backgroundSetupRequired: Boolean,
    backgroundSettingsOpened: Boolean,
    scope: CoroutineScope,
    drawerState: DrawerState,
    studioVm: StudioViewModel,
    signedIn: Boolean,
    workbenchHandoff: WorkbenchHandoff?,
    onWorkbenchHandoffConsumed: () -> Unit,
    agentVm: AgentViewModel,
    uiState: State<UiState>,
    agentUiState: State<AgentViewModel.WorkbenchUiState>
) {
    when (selectedTab) {
        // Reading uiState.value here makes the chat pane recompose whenever UiState changes.
        MainTab.CHAT -> ChatContent(
            vm = vm,
            state = uiState.value,
            onSelectTab = onSelectTab,
            onOpenTasks = onOpenTasks,
            onOpenModels = onOpenModels,
            onHandoffToWorkbench = onHandoffToWorkbench,
            navHint = navHint,
            onNavHintDismiss = onNavHintDismiss,
            loginGate = loginGate,
            backgroundSetupRequired = backgroundSetupRequired,
            backgroundSettingsOpened = backgroundSettingsOpened,
            onOpenDrawer = {
                // Opening the drawer also dismisses a pending navigation hint.
                if (navHint) onNavHintDismiss()
                scope.launch { drawerState.open() }
            },
        )
        MainTab.WORK -> {
            // This handler is active only while this branch is composed, so back returns to chat
            // instead of leaving the screen.
            BackHandler { onSelectTab(MainTab.CHAT) }
            WorkbenchScreen(
                onOpenDrawer = { scope.launch { drawerState.open() } },
                onNavigateTab = onSelectTab,
                onHome = {
                    onSelectTab(MainTab.STUDIO)
                    studioVm.requestNewWork()
                },
                signedIn = signedIn,
                onLogin = { loginGate {} },
                handoff = workbenchHandoff,
                onHandoffConsumed = onWorkbenchHandoffConsumed,
            )
        }
        MainTab.STUDIO -> {
            BackHandler { onSelectTab(MainTab.CHAT) }
            // Reading .value subscribes this branch to agentUiState, so changes to connState or
            // auth recompose StudioTab.
            val agentState = agentUiState.value
            StudioTab(
                onOpenDrawer = { scope.launch { drawerState.open() } },
                onNavigateTab = onSelectTab,
                signedIn = signedIn,
                onLogin = { loginGate {} },
                connState = agentState.connState,
                auth = agentState.auth,
                onReopenOnboarding = agentVm::openOnboarding,
                studioVm = studioVm,
            )
        }
    }
}
