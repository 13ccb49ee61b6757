/*
 * Renders an account page: a header with back navigation over a scrollable body that shows either
 * the signed-in name and email or a signed-out hint, followed by a data-space note and a sign-in
 * or sign-out button. AccountScreen owns the confirmation-dialog flag. It hands the body a
 * callback that only raises that flag, so the caller's onSignOut runs only after the user confirms
 * in the dialog. AccountBodyV2 keeps no state of its own and draws everything from its parameters
 * and the theme.
 */
package com.evlenia.niannian.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.ui.AiTextButton
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.NnButtonSize
import com.evlenia.niannian.app.ui.NnButtonVariant
import com.evlenia.niannian.app.ui.NnCard
import com.evlenia.niannian.app.ui.NnNote
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

@Composable
fun AccountScreen(
    signedIn: Boolean,
    dataSpaceDefault: Boolean,
    accountName: String?,
    accountEmail: String?,
    onSignIn: () -> Unit,
    onSignOut: () -> Unit,
    onBack: () -> Unit,
) {
    // The system back gesture is routed to the same onBack as the header arrow, so both ways of
    // leaving the screen behave alike.
    BackHandler(onBack = onBack)
    val c = NnTheme.colors
    // Because this uses remember rather than rememberSaveable, an open dialog closes if the
    // activity is recreated, for example on rotation.
    var showSignOutDialog by remember { mutableStateOf(false) }

    // Sign-out needs confirmation before onSignOut is invoked.
    if (showSignOutDialog) {
        // Tapping outside, pressing back and Cancel all just clear the flag. Only the confirm
        // button calls onSignOut, and it clears the flag first so the dialog is gone on the next
        // composition whatever onSignOut does.
        AlertDialog(
            onDismissRequest = { showSignOutDialog = false },
            confirmButton = {
                NnButton(
                    text = stringResource(R.string.settings_sign_out),
                    onClick = { showSignOutDialog = false; onSignOut() },
                    variant = NnButtonVariant.DangerFill,
                    size = NnButtonSize.Md,
                )
            },
            dismissButton = {
                AiTextButton(
                    text = stringResource(R.string.cancel),
                    onClick = { showSignOutDialog = false },
                )
            },
            title = { Text(stringResource(R.string.settings_group_account)) },
            text = { Text(stringResource(R.string.settings_sign_out_message)) },
            containerColor = NnTheme.colors.raised,
        )
    }

    Column(
        modifier = Modifier.fillMaxSize().background(c.canvas).statusBarsPadding(),
    ) {
        AiScreenHeader(title = stringResource(R.string.settings_group_account), onBack = onBack)
        // The body's sign-out button gets a lambda that opens the dialog, never the caller's
        // onSignOut directly.
        AccountBodyV2(
            signedIn = signedIn,
            dataSpaceDefault = dataSpaceDefault,
            accountName = accountName,
            accountEmail = accountEmail,
            onSignIn = onSignIn,
            onSignOut = { showSignOutDialog = true },
        )
    }
}

@Composable
private fun AccountBodyV2(
    signedIn: Boolean,
    dataSpaceDefault: Boolean,
    accountName: String?,
    accountEmail: String?,
    onSignIn: () -> Unit,
    onSignOut: () -> Unit,
) {
    val c = NnTheme.colors
    // verticalScroll comes before the paddings, so the insets and page padding scroll with the
    // content instead of framing a fixed viewport.
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState())
            .navigationBarsPadding()
            .fillMaxWidth()
            .padding(horizontal = nnSpace.insetPage, vertical = nnSpace.group),
        verticalArrangement = Arrangement.spacedBy(nnSpace.block),
    ) {
        NnCard(modifier = Modifier.fillMaxWidth()) {
            // With signedIn true and accountName null, the generic status string is shown. When
            // signed out, accountName is ignored entirely.
            val displayText = if (signedIn) {
                accountName ?: stringResource(R.string.settings_account_status)
            } else {
                stringResource(R.string.settings_account_signed_out)
            }
            Text(
                text = displayText,
                style = nnType.titleCard,
                color = c.ink1,
            )
            // The email line appears only when signed in with a non-null email, so an email passed
            // while signed out is never shown.
            if (signedIn && accountEmail != null) {
                Text(text = accountEmail, style = nnType.bodySm, color = c.ink3)
            }
            if (!signedIn) {
                Text(
                    text = stringResource(R.string.settings_account_signin_hint),
                    style = nnType.bodySm,
                    color = c.ink3,
                )
            }
        }

        // dataSpaceDefault only chooses the note's title. The hint text is the same for both
        // choices, and neither appears when signed out.
        if (signedIn) {
            NnNote(
                title = stringResource(
                    if (dataSpaceDefault) R.string.account_data_space_default
                    else R.string.account_data_space_own,
                ),
            ) {
                Text(
                    text = stringResource(R.string.account_data_space_hint),
                    style = nnType.bodySm,
                    color = c.ink2,
                )
            }
            // This uses the Danger variant, while the dialog's final confirm uses DangerFill, so
            // the irreversible step looks stronger.
            NnButton(
                text = stringResource(R.string.settings_sign_out),
                onClick = onSignOut,
                variant = NnButtonVariant.Danger,
                modifier = Modifier.fillMaxWidth(),
            )
        } else {
            NnButton(
                text = stringResource(R.string.auth_action),
                onClick = onSignIn,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
