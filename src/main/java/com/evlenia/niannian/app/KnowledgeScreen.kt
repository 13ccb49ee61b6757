package com.evlenia.niannian.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

// Collects the view model's state, loads the knowledge bases once, closes an open
// knowledge base on back (or leaves the screen), and hands the actions to the content.
@Composable
fun KnowledgeScreen(vm: ChatViewModel, onBack: () -> Unit) {
    val state by vm.state.collectAsState()
    // Keyed on Unit, so the load runs once each time the screen enters composition, not on every
    // state change.
    LaunchedEffect(Unit) { vm.refreshKbs() }
    val currentKbId = state.currentKbId
    // Keyed on currentKbId so the lambda always sees the current value; without that key it would
    // keep acting on the id seen when it was first created.
    val backAction = androidx.compose.runtime.remember(currentKbId, vm, onBack) {
        { if (currentKbId != null) vm.closeKb() else onBack() }
    }
    // With a knowledge base open, back closes it; only the next back leaves the screen.
    androidx.activity.compose.BackHandler(onBack = backAction)
    val uiState = state
    // Remembered per vm so every recomposition passes the same reference instances into
    // KnowledgeActions, and a new set is made only when the view model changes.
    val openKb = androidx.compose.runtime.remember(vm) { vm::openKb }
    val closeKb = androidx.compose.runtime.remember(vm) { vm::closeKb }
    val deleteKb = androidx.compose.runtime.remember(vm) { vm::deleteKb }
    val onKbNameChange = androidx.compose.runtime.remember(vm) { vm::onKbNameChange }
    val onKbPrivateToggle = androidx.compose.runtime.remember(vm) { vm::onKbPrivateToggle }
    val createKb = androidx.compose.runtime.remember(vm) { vm::createKb }
    val setKbSourceFilter = androidx.compose.runtime.remember(vm) { vm::setKbSourceFilter }
    val addKbFile = androidx.compose.runtime.remember(vm) { vm::addKbFile }
    val noticeUnsupportedKbFile = androidx.compose.runtime.remember(vm) { vm::noticeUnsupportedKbFile }
    val loadRelatedFiles = androidx.compose.runtime.remember(vm) { vm::loadRelatedFiles }
    val clearRelatedFiles = androidx.compose.runtime.remember(vm) { vm::clearRelatedFiles }
    val enrichKbFile = androidx.compose.runtime.remember(vm) { vm::enrichKbFile }
    val reindexKbFile = androidx.compose.runtime.remember(vm) { vm::reindexKbFile }
    val cancelKbIndex = androidx.compose.runtime.remember(vm) { vm::cancelKbIndex }
    val deleteKbFile = androidx.compose.runtime.remember(vm) { vm::deleteKbFile }
    val reportKbOpen = androidx.compose.runtime.remember(vm) { vm::reportKbOpen }
    val reportKbShare = androidx.compose.runtime.remember(vm) { vm::reportKbShare }
    KnowledgeContent(
        uiState,
        onBack,
        KnowledgeActions(
            openKb,
            closeKb,
            deleteKb,
            onKbNameChange,
            onKbPrivateToggle,
            createKb,
            setKbSourceFilter,
            addKbFile,
            noticeUnsupportedKbFile,
            loadRelatedFiles,
            clearRelatedFiles,
            enrichKbFile,
            reindexKbFile,
            cancelKbIndex,
            deleteKbFile,
            reportKbOpen,
            reportKbShare
        )
    )
}
