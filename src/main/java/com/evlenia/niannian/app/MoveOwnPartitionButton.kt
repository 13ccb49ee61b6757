/*
 * A composable dialog button, labelled with the claim-other string, that asks the auth view model
 * to move to the user's own partition when pressed.
 */
package com.evlenia.niannian.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.evlenia.niannian.app.ui.AiDialogButton

internal class MoveOwnPartitionButton(
    private val activity: MainActivity,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        val text = stringResource(R.string.auth_partition_claim_other)
        // Keying remember on activity keeps one click lambda across recompositions instead of
        // building a new one each time.
        val onClick = remember(activity) { { activity.authViewModel.moveToOwnPartition() } }
        AiDialogButton(text = text, onClick = onClick)
    }
}
