package com.evlenia.niannian.app.agent

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.createCameraTarget
import java.io.File
import kotlinx.coroutines.delay

private fun readDraft(state: MutableState<String>): String = state.value

private fun readCameraPath(state: MutableState<String?>): String? = state.value

/** Apply the picker result — a staged handoff, or a readable error. */
private fun onImportResult(
    model: AgentViewModel,
    ctx: Context,
    pendingState: MutableState<HandoffFile?>,
    attachSourceState: MutableState<String?>,
    r: WorkbenchImport,
) = when (r) {
    is WorkbenchImport.Ok -> writeHandoffFile(pendingState, r.file)
    // Both error results drop the pending source, while Ok leaves it in place.
    WorkbenchImport.TooLarge -> {
        writeAttachSource(attachSourceState, null)
        model.stageError(ctx.getString(R.string.workbench_attach_too_large))
    }
    WorkbenchImport.Failed -> {
        writeAttachSource(attachSourceState, null)
        model.stageError(ctx.getString(R.string.workbench_attach_failed))
    }
}

/** Pick a file: stage its handoff, or clear the pending attach-mode source. */
private fun onPickedFile(
    stageImport: (WorkbenchImport) -> Unit,
    ctx: Context,
    attachSourceState: MutableState<String?>,
    uri: Uri?,
) {
    // A cancelled pick clears the source so a later pick does not fill a stale field.
    if (uri == null) {
        writeAttachSource(attachSourceState, null)
        return
    }
    stageImport(importWorkbenchFile(ctx, uri))
}

/** Stage a picked image's handoff; a cancelled pick does nothing. */
private fun onPickedUri(stageImport: (WorkbenchImport) -> Unit, ctx: Context, uri: Uri?) {
    // Unlike the file picker, this path keeps no attach source, so a cancel has nothing to clear.
    if (uri == null) return
    stageImport(importWorkbenchFile(ctx, uri))
}

/**
 * Camera result: stage the capture recorded in [cameraPathState];
 * no recorded path means there is nothing to do.
 */
private fun onCameraResult(
    ctx: Context,
    model: AgentViewModel,
    cameraPathState: MutableState<String?>,
    pendingState: MutableState<HandoffFile?>,
    saved: Boolean,
) {
    // No recorded path means no capture is pending, such as after a failed launch, so there is
    // nothing to stage.
    val path = readCameraPath(cameraPathState) ?: return
    val target = File(path)
    // Clear the recorded path before staging so a repeated or late result cannot stage the same
    // capture twice.
    writeCameraPath(cameraPathState, null)
    when (val r = stageWorkbenchCamera(ctx, target)) {
        is WorkbenchImport.Ok -> writeHandoffFile(pendingState, r.file)
        WorkbenchImport.TooLarge -> model.stageError(ctx.getString(R.string.workbench_attach_too_large))
        // A cancelled capture also comes back as Failed; only report it
        // when the camera said it saved.
        WorkbenchImport.Failed -> if (saved) {
            model.stageError(ctx.getString(R.string.attachment_camera_failed))
        }
    }
}

/** Attach mode: remember which field the picked file fills, then open the picker. */
private fun onAttachRequest(
    launcher: ManagedActivityResultLauncher<String, Uri?>,
    attachSourceState: MutableState<String?>,
    fill: String,
) {
    // Set the source before launching so the picker result can tell which field it fills.
    writeAttachSource(attachSourceState, fill)
    launcher.launch("*/*")
}

/** Open a retrieved file, reporting when no app can show it. */
private fun onOpenRetrieved(
    key: String,
    uiState: State<AgentViewModel.WorkbenchUiState>,
    ctx: Context,
    model: AgentViewModel,
) {
    // A key with no entry in retrieved does nothing.
    val localPath = readWorkbenchState(uiState).retrieved[key] ?: return
    if (!openRetrieved(ctx, localPath)) {
        model.stageError(ctx.getString(R.string.workbench_open_failed))
    }
}

/** Share a retrieved file, if it is present. */
private fun onShareRetrieved(
    key: String,
    uiState: State<AgentViewModel.WorkbenchUiState>,
    ctx: Context,
) {
    val localPath = readWorkbenchState(uiState).retrieved[key] ?: return
    shareRetrieved(ctx, localPath)
}

/** Send the chosen decision for an approval request. */
private fun onDecision(model: AgentViewModel, request: AgentApprovalRequest, decision: AgentDecision) {
    model.approve(request.idJson, decision.rawJson)
}

/** Start a camera capture; the target path is kept until the result arrives. */
private fun onTakePhoto(
    ctx: Context,
    model: AgentViewModel,
    cameraPathState: MutableState<String?>,
    launcher: ManagedActivityResultLauncher<Uri, Boolean>,
) {
    val target = createCameraTarget(ctx)
    if (target == null) {
        model.stageError(ctx.getString(R.string.attachment_camera_failed))
        return
    }
    // Record the path before launching, because the result callback reads it back from this state.
    writeCameraPath(cameraPathState, target.file.absolutePath)
    // If the launch throws, no result will arrive, so drop the recorded path and the empty target
    // file here.
    runCatching { launcher.launch(target.uri) }.onFailure {
        writeCameraPath(cameraPathState, null)
        target.file.delete()
        model.stageError(ctx.getString(R.string.attachment_camera_failed))
    }
}

/** Deliver the draft with the staged files, clearing the draft once delivered. */
private fun onSend(
    model: AgentViewModel,
    draftState: MutableState<String>,
    uiState: State<AgentViewModel.WorkbenchUiState>,
) {
    model.deliver(readDraft(draftState), readWorkbenchState(uiState).staged, true) {
        // The draft is cleared only in the delivery callback, so text that is not delivered stays
        // in the box.
        writeDraft(draftState, "")
    }
}

/**
 * Connection status line: FAILED shows at once, LIVE and WARM show nothing,
 * and every other state only shows after a 1.5 s stall.
 */
@Composable
fun StatusRow(connState: String) {
    val wantText = connState != "FAILED"
    var stuck by remember { mutableStateOf(false) }
    // Only surface the text once the connection has actually stalled, so a fast,
    // healthy connect isn't immediately dressed in status copy.
    LaunchedEffect(connState) {
        // Reset on every state change so each new state waits its own 1.5 s before showing text.
        stuck = false
        // FAILED shows at once, so it needs no timer. LIVE and WARM still run it, but their text
        // stays null.
        if (wantText) { delay(1500); stuck = true }
    }
    val text = when (connState) {
        "LIVE", "WARM" -> null
        "FAILED" -> stringResource(R.string.workbench_state_failed)
        "PROVISIONING" -> if (stuck) stringResource(R.string.workbench_state_provisioning) else null
        "connecting" -> if (stuck) stringResource(R.string.workbench_state_connecting) else null
        else -> if (stuck) stringResource(R.string.workbench_state_disconnected) else null
    }
    if (text == null) return
    StatusRowV2(connState = connState, text = text)
}

/** Onboarding / privacy card. */
@Composable
fun OnboardCard(
    signedIn: Boolean,
    privacyAccepted: Boolean,
    onOnboard: () -> Unit,
    onPrivacy: () -> Unit,
) {
    OnboardCardV2(
        signedIn = signedIn,
        privacyAccepted = privacyAccepted,
        onOnboard = onOnboard,
        onPrivacy = onPrivacy,
    )
}

/** Intro card with the sign-in and privacy steps. */
@Composable
fun WorkbenchIntroCard(
    onSignIn: () -> Unit,
    onPrivacy: () -> Unit,
    modifier: Modifier = Modifier,
) {
    WorkbenchIntroCardV2(
        onSignIn = onSignIn,
        onPrivacy = onPrivacy,
        modifier = modifier,
    )
}
