/*
 * Walks the user through reminder permissions, handling one stage per tap. Exact-alarm access
 * comes first, then background-run setup, and the pending timer is retried once neither stage is
 * outstanding.
 */
package com.evlenia.niannian.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import com.evlenia.niannian.platform.ReminderPermissions

internal class ReminderPermissionAction(
    private val itemScope: LazyItemScope,
    private val context: Context,
    private val vm: ChatViewModel
) : () -> Unit {
    override fun invoke() {
        runCatching {
            if (!ReminderPermissions.canScheduleExactAlarms(context)) {
                ReminderPermissions.openExactAlarmSettings(context)
            } else if (ReminderPermissions.requiresBackgroundRunSetup(context)) {
                // A tap made after the background-run settings were already opened counts as
                // confirmation. It records the setup and then retries the timer.
                if (ReminderPermissions.backgroundRunSettingsOpened(context)) {
                    ReminderPermissions.confirmBackgroundRunSetup(context)
                    vm.retryTimerAfterExactAlarmPermissionGranted()
                } else {
                    ReminderPermissions.openBackgroundRunSettings(context)
                }
            } else {
                // No background-run setup is required here, so exact-alarm access alone is enough
                // to retry.
                vm.retryTimerAfterExactAlarmPermissionGranted()
            }
        }.onFailure {
            vm.error = context.getString(R.string.timer_permission_open_failed)
        }
    }
}
