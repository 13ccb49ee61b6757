package com.evlenia.niannian.app.agent

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evlenia.niannian.app.R

// CardStream wires the workbench view model's actions to CardStreamContent.
@Composable
private fun CardStream(
    state: AgentViewModel.WorkbenchUiState,
    onInput: (String) -> Unit,
    onMessage: (String) -> Unit,
    onDone: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so these actions
    // reach the same model that produces state.
    val model: AgentViewModel = viewModel()
    // Read during composition because the open and share lambdas run later, outside composable
    // scope.
    val context = LocalContext.current
    CardStreamContent(
        state = state,
        actions = WorkbenchStreamActions(
            onInput = onInput,
            onMessage = onMessage,
            onDone = onDone,
            onLink = model::retrieveFromLink,
            onError = model::stageError,
            onSave = { path, name -> model.saveLocalFileToKb(path, name) },
            onRetrieve = model::retrieveFile,
            // 打开：用系统程序打开已取回的本地文件，失败时提示错误。
            onOpen = { rel ->
                val local = state.retrieved[rel]
                if (local != null && !openRetrieved(context, local)) {
                    // The error is staged only when a retrieved local file exists but cannot be
                    // opened; a path with no retrieved entry does nothing.
                    model.stageError(context.getString(R.string.workbench_open_failed))
                }
            },
            // 分享：只分享已取回的本地文件。
            onShare = { rel ->
                state.retrieved[rel]?.let { shareRetrieved(context, it) }
            },
            onKeepRetrieved = model::saveRetrievedToKb,
            onReleaseHeld = model::releaseHeld,
        ),
        modifier = modifier,
    )
}
