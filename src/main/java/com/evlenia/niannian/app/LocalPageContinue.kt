/*
 * Renders the continue button of the cellular-data confirmation dialog. A tap hides the dialog,
 * then asks for notification permission on Android 13 and later, or calls begin with the pending
 * IDs on older versions.
 */
package com.evlenia.niannian.app

import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.ui.AiDialogButton

/** 关闭流量确认后，Android 13 起先申请通知权限，否则直接开始。 */
@Composable
private fun LocalPageContinue(
    notifPermission: ManagedActivityResultLauncher<String, Boolean>,
    begin: (List<String>) -> Unit,
    showCellularConfirm: MutableState<Boolean>,
    pendingIds: MutableState<List<String>>,
) {
    AiDialogButton(stringResource(R.string.onb_continue), {
        // The dialog closes first, so it hides whichever branch runs.
        showCellularConfirm.value = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // begin is not called on this branch, so the caller's launcher callback must start the
            // work.
            notifPermission.launch(android.Manifest.permission.POST_NOTIFICATIONS)
        } else {
            begin(pendingIds.value)
        }
    })
}
