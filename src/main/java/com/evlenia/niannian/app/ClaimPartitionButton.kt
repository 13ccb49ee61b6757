/*
 * A composable dialog button, labelled with the claim-confirm string, that asks the auth view
 * model to claim the current partition when pressed.
 */
package com.evlenia.niannian.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.evlenia.niannian.app.ui.AiDialogButton

internal class ClaimPartitionButton(
    private val activity: MainActivity,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        val text = stringResource(R.string.auth_partition_claim_confirm)
        // Keying remember on activity keeps the same click lambda across recompositions until the
        // activity instance changes.
        val onClick = remember(activity) { { activity.authViewModel.claimCurrentPartition() } }
        AiDialogButton(text = text, onClick = onClick)
    }
}
