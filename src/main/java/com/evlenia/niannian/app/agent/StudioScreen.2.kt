package com.evlenia.niannian.app.agent

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

/**
 * Wraps the view-model handlers as plain callbacks, so the works content never holds the view
 * model itself.
 */
private fun studioActions(vm: StudioViewModel): StudioActions {
    return StudioActions(
        clearRefill = vm::consumeRefill,
        retry = { id, s -> vm.retry(id, s) },
        onDraw = { p, s, strength -> vm.draw(p, size = s, strength = strength) },
        onEditSend = { s, strokes, p -> vm.sendEdit(s, strokes, p) },
        onDeleteWork = vm::deleteWork,
        onOpenWork = vm::openWork,
        onBackToList = vm::backToList,
        onSelectTab = vm::select,
        onImportFromUri = vm::importFromUri,
        onFetchCovers = vm::fetchCovers,
        onDismissPending = vm::dismissPending,
        onClearError = vm::clearError,
    )
}

@Composable
fun StudioFace(vm: StudioViewModel, state: StudioUiState, onSignInNeeded: () -> Unit) {
    // Only an explicit false shows the gate; a null value, where the type allows one, falls
    // through to the list or editor.
    if (state.available == false) {
        // Studio is not available: show only the gate title and explanation.
        Column(modifier = Modifier.fillMaxWidth().padding(nnSpace.s8)) {
            Text(stringResource(R.string.studio_gate_title), style = nnType.titleSection)
            Text(
                stringResource(R.string.studio_unavailable),
                modifier = Modifier.padding(top = nnSpace.s4),
                color = NnTheme.colors.ink3,
                style = nnType.body,
            )
        }
    } else if (state.activeWorkId == null) {
        StudioWorks(vm, state)
    } else {
        // Composed only while a work is open, so system back returns to the list; on the list,
        // back keeps its default behaviour.
        BackHandler { vm.backToList() }
        StudioEditor(vm, state)
    }
}

@Composable
private fun StudioWorks(vm: StudioViewModel, state: StudioUiState) =
    StudioWorksContent(state = state, actions = studioActions(vm))
