/*
 * Runs as a foreground service while an agent turn is under way. It collects AgentEvents on the
 * main thread and tracks two things: whether a turn is running, and which approval ids are still
 * pending. Once the turn has ended and no approvals remain, or a login_required error arrives, it
 * cancels the approval notification and stops itself. If the screen is hidden at that point, it
 * also disconnects the agent. Callers start it through ensureRunning, and each start promotes it
 * to the foreground again.
 */
package com.evlenia.niannian.app.agent

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.talsania.core.AppEvent
import com.evlenia.niannian.app.MainActivity
import com.evlenia.niannian.app.R
import com.evlenia.niannian.platform.CoreProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class AgentTurnService : Service() {
    /**
     * Main.immediate keeps every reduce call on the main thread, so turnRunning and pending are
     * changed without locks.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var turnRunning = false
    /**
     * As a set, a duplicate approval id is stored once, so a single AgentApprovalGone for that id
     * removes it.
     */
    private val pending = linkedSetOf<String>()
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        scope.launch { AgentEvents.flow.collect { reduce(it) } }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Runs on every start, because startForegroundService requires a prompt startForeground
        // call. START_NOT_STICKY means the system does not recreate the service after it is
        // killed.
        startForeground(NOTIFICATION_ID, ongoingNotification())
        return START_NOT_STICKY
    }

    private fun reduce(e: AppEvent) {
        when (e) {
            is AppEvent.AgentTurn -> {
                turnRunning = e.running
                // A turn can end while approvals are still open. For example, if pending is {"a"},
                // maybeFinish does nothing until "a" is gone.
                if (!e.running) maybeFinish()
            }
            is AppEvent.AgentApproval -> {
                pending += e.idJson
                // The approval notification is posted only while the agent screen is hidden.
                if (!AgentSessionHolder.screenVisible) approvalNotification()
            }
            is AppEvent.AgentApprovalGone -> {
                pending -= e.idJson
                // The notification is cancelled only when the last pending id is removed, not on
                // each removal.
                if (pending.isEmpty()) {
                    notificationManager().cancel(APPROVAL_NOTIFICATION_ID)
                    maybeFinish()
                }
            }
            is AppEvent.AgentError -> {
                // login_required stops the service even if a turn is running or approvals are
                // pending.
                if (e.code == "login_required") finishNow()
            }
            else -> Unit
        }
    }

    private fun maybeFinish() {
        if (!turnRunning && pending.isEmpty()) {
            finishNow()
        }
    }

    private fun finishNow() {
        // While the screen is visible, the connection is left open. runCatching swallows a failed
        // disconnect, so the cancel and stopSelf below still run.
        if (!AgentSessionHolder.screenVisible) {
            runCatching { CoreProvider.get(applicationContext).agentDisconnect() }
        }
        notificationManager().cancel(APPROVAL_NOTIFICATION_ID)
        stopSelf()
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private fun notificationManager(): NotificationManager =
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun ongoingNotification(): Notification {
        val channel = NotificationChannel(
            CHANNEL_ID,
            getString(R.string.workbench_channel_name),
            NotificationManager.IMPORTANCE_LOW,
        )
        notificationManager().createNotificationChannel(channel)
        return Notification.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.workbench_title))
            .setContentText(getString(R.string.workbench_notif_running))
            .setSmallIcon(R.drawable.ic_workbench)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(openWorkbenchIntent())
            .build()
    }

    private fun approvalNotification() {
        notificationManager().createNotificationChannel(
            NotificationChannel(
                APPROVAL_CHANNEL_ID,
                getString(R.string.workbench_channel_approval),
                NotificationManager.IMPORTANCE_HIGH,
            )
        )
        val notification = Notification.Builder(this, APPROVAL_CHANNEL_ID)
            .setContentTitle(getString(R.string.workbench_notif_approval_title))
            .setContentText(getString(R.string.workbench_notif_approval_text))
            .setSmallIcon(R.drawable.ic_workbench)
            .setAutoCancel(true)
            .setContentIntent(openWorkbenchIntent())
            .build()
        // Because the id is fixed, repeated approvals replace one notification instead of
        // stacking.
        notificationManager().notify(APPROVAL_NOTIFICATION_ID, notification)
        Log.i("Workbench", "approval notification posted")
    }

    /**
     * Both notifications use request code 0 with FLAG_UPDATE_CURRENT, so they share one
     * PendingIntent that opens MainActivity with the workbench extra.
     */
    private fun openWorkbenchIntent(): PendingIntent = PendingIntent.getActivity(
        this,
        0,
        Intent(this, MainActivity::class.java)
            .putExtra("com.evlenia.niannian.app.extra.OPEN_WORKBENCH", true)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
    )

    companion object {
        private const val CHANNEL_ID = "workbench"
        private const val NOTIFICATION_ID = 1101
        private const val APPROVAL_CHANNEL_ID = "workbench_approval"
        private const val APPROVAL_NOTIFICATION_ID = 1102

        fun ensureRunning(context: Context) {
            // Any exception from starting the service is swallowed, so the caller goes on without
            // it.
            runCatching {
                context.startForegroundService(Intent(context, AgentTurnService::class.java))
            }
        }
    }
}
