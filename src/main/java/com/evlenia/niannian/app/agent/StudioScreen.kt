package com.evlenia.niannian.app.agent

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evlenia.niannian.app.MainTab
import com.evlenia.niannian.app.MainTopBar
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.theme.NnTheme

/**
 * The probe effect is keyed on Unit, so it runs only when the tab enters composition; connState
 * turning LIVE later does not re-run it.
 */
@Composable
fun StudioTab(
    onOpenDrawer: () -> Unit,
    onSelectTab: (MainTab) -> Unit,
    signedIn: Boolean,
    onSignIn: () -> Unit,
    connState: String,
    activationState: String?,
    onOnboard: () -> Unit,
    model: StudioViewModel = viewModel()
) {
    // Collecting the flow recomposes this tab on every state emission, so s always holds the
    // latest snapshot.
    val s by model.state.collectAsState()
    // Probe availability once the connection is live and nothing is known yet
    LaunchedEffect(Unit) { if (connState == "LIVE" && s.available == null) model.probe() }

    // Background comes before the insets paddings so the canvas colour fills behind the system
    // bars and keyboard; imePadding after navigationBarsPadding avoids counting the bottom inset
    // twice.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(NnTheme.colors.canvas)
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding()
    ) {
        MainTopBar(
            selected = MainTab.STUDIO,
            onSelectTab = onSelectTab,
            onOpenDrawer = onOpenDrawer
        )
        if (signedIn) {
            StatusRow(connState)
        }
        if (!signedIn) {
            StudioGateCard(
                title = stringResource(R.string.studio_gate_title),
                lines = listOf(
                    stringResource(R.string.studio_gate_l1),
                    stringResource(R.string.studio_gate_l2),
                    stringResource(R.string.studio_gate_l3)
                ),
                body = null,
                actionLabel = stringResource(R.string.workbench_intro_sign_in),
                onAction = onSignIn
            )
        } else {
            // Activation is required but missing or expired: show the activation bar above the face
            if (activationState == "required_missing" || activationState == "required_expired") {
                // Any other activationState, including null, shows no bar; expired is true only
                // for required_expired.
                StudioActivationBar(
                    expired = activationState == "required_expired",
                    heldDraw = s.heldDraw,
                    onOnboard = onOnboard,
                    onTakeBack = model::takeBackHeld
                )
            }
            // The face is shown whether or not the activation bar is.
            StudioFace(model = model, state = s, onSignIn = onSignIn)
        }
    }
}

/**
 * Forwards every argument unchanged to the V2 bar.
 */
@Composable
fun StudioActivationBar(
    expired: Boolean,
    heldDraw: DrawArgs?,
    onOnboard: () -> Unit,
    onTakeBack: () -> Unit
) = StudioActivationBarV2(expired, heldDraw, onOnboard, onTakeBack)

/**
 * Forwards every argument unchanged to the V2 card.
 */
@Composable
fun StudioGateCard(
    title: String,
    lines: List<String>,
    body: String?,
    actionLabel: String,
    onAction: () -> Unit
) = StudioGateCardV2(title, lines, body, actionLabel, onAction)
