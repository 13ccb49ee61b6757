/*
 * Renders the session drawer from the chat UI state and, when signed in, from the agent and studio
 * state. Each drawer action picks a main tab, forwards to the matching view model, and closes the
 * drawer through the given coroutine scope. Rows that open a separate destination close the drawer
 * first and then call their callback. Creating a general session that needs login is routed
 * through loginGate instead of running directly.
 */
package com.evlenia.niannian.app

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.talsania.core.AssistantKind
import com.talsania.core.DownloadState
import com.talsania.core.ModelKind
import com.evlenia.niannian.app.agent.AgentViewModel
import com.evlenia.niannian.app.agent.StudioUiState
import com.evlenia.niannian.app.agent.StudioViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the view models, states and navigation callbacks that invoke reads each time it composes.
 */
internal class ChatScreenDrawerContent(
    private val vm: ChatViewModel,
    private val signedIn: Boolean,
    private val drawerState: DrawerState,
    private val uiState: State<UiState>,
    private val loginGate: (() -> Unit) -> Unit,
    private val onSelectTab: (MainTab) -> Unit,
    private val scope: CoroutineScope,
    private val agentVm: AgentViewModel,
    private val studioVm: StudioViewModel,
    private val onOpenTasks: () -> Unit,
    private val onOpenKnowledge: () -> Unit,
    private val onOpenSettings: () -> Unit,
    private val onOpenModels: () -> Unit,
    private val onOpenCredits: () -> Unit,
    private val agentState: State<AgentViewModel.WorkbenchUiState>,
    private val studioState: State<StudioUiState>,
) {
    @Composable
    operator fun invoke() {
        // Reading State.value inside a composable subscribes to it, so the drawer recomposes when
        // sessions, models or credits change.
        val sessions = uiState.value.sessions
        val currentSessionId = uiState.value.currentSessionId
        val deviceTierLow = uiState.value.deviceTierLow
        // True only if at least one LLM model is in the Ready state; for example, an LLM model
        // that is still downloading does not count.
        val hasLlmModel = uiState.value.models.any { it.kind == ModelKind.LLM && it.state is DownloadState.Ready }
        // The drawer gets a bound reference and runs searches itself against this view model.
        val searchFn = vm::searchSessions

        // When signed out the drawer gets null, not an empty list, for both recent tasks and
        // recent works.
        val recentTasks = if (signedIn) agentState.value.threads else null
        val recentWorks = if (signedIn) studioState.value.works else null

        SessionDrawer(
            state = drawerState,
            sessions = sessions,
            currentSessionId = currentSessionId,
            deviceTierLow = deviceTierLow,
            hasLlmModel = hasLlmModel,
            onNewSession = { kind ->
                if (kind == AssistantKind.GENERAL && uiState.value.generalNeedsLogin) {
                    // The tab switch and the new session run only when loginGate calls this block
                    // back; the drawer closes in both branches either way.
                    loginGate {
                        onSelectTab(MainTab.CHAT)
                        vm.newSession(kind)
                    }
                } else {
                    onSelectTab(MainTab.CHAT)
                    vm.newSession(kind)
                }
                scope.launch { drawerState.close() }
            },
            onSessionSelected = { sessionId ->
                onSelectTab(MainTab.CHAT)
                vm.switchSession(sessionId)
                scope.launch { drawerState.close() }
            },
            searchFn = searchFn,
            recentTasks = recentTasks,
            onNewTask = {
                onSelectTab(MainTab.WORK)
                agentVm.newTaskFromDrawer()
                scope.launch { drawerState.close() }
            },
            onThreadSelected = { threadId ->
                onSelectTab(MainTab.WORK)
                agentVm.openThreadFromDrawer(threadId)
                scope.launch { drawerState.close() }
            },
            recentWorks = recentWorks,
            onNewWork = {
                onSelectTab(MainTab.STUDIO)
                studioVm.requestNewWork()
                scope.launch { drawerState.close() }
            },
            onWorkSelected = { workId ->
                onSelectTab(MainTab.STUDIO)
                studioVm.openWork(workId)
                scope.launch { drawerState.close() }
            },
            onTasks = {
                scope.launch {
                    // Both calls run in order in one coroutine, so the destination opens only
                    // after the suspending close() returns.
                    drawerState.close()
                    onOpenTasks()
                }
            },
            onKnowledge = {
                scope.launch {
                    drawerState.close()
                    onOpenKnowledge()
                }
            },
            onSettings = {
                scope.launch {
                    drawerState.close()
                    onOpenSettings()
                }
            },
            onModels = {
                scope.launch {
                    drawerState.close()
                    onOpenModels()
                }
            },
            signedIn = signedIn,
            credits = uiState.value.credits?.remaining,
            onCredits = {
                scope.launch {
                    drawerState.close()
                    onOpenCredits()
                }
            },
            onClose = { scope.launch { drawerState.close() } },
            onDeleteSession = DeleteSessionFunction(vm),
        )
    }
}
