/*
 * Relays an authorization result into AuthCoordinator and finishes without showing any UI. The
 * companion's intent() builds the launching intent with an action (complete or cancel), an
 * operation id and the expected state. onCreate reads those back, forwards only results where all
 * three are present, and when the coordinator accepts one, brings MainActivity forward with the
 * OPEN_AUTH extra.
 */
package com.evlenia.niannian.app.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.evlenia.niannian.app.MainActivity

/**
 * Receives an authorization result and hands it to the coordinator for the
 * matching operation, then reopens the auth screen if it was accepted.
 */
class AuthResultRelayActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra yields Long.MIN_VALUE, which is then treated as absent.
        val operationId = intent.getLongExtra(EXTRA_OPERATION_ID, INVALID_OPERATION_ID)
        val expectedState = intent.getStringExtra(EXTRA_EXPECTED_STATE)
        val source = when (intent.action) {
            ACTION_COMPLETE -> AuthorizationResultSource.COMPLETE
            ACTION_CANCEL -> AuthorizationResultSource.CANCEL
            else -> null
        }
        // Short-circuiting means the coordinator is asked only when the action, id and state are
        // all valid. An unknown action or a blank state is dropped silently.
        val handled = source != null &&
            operationId != INVALID_OPERATION_ID &&
            !expectedState.isNullOrBlank() &&
            AuthCoordinator.get(application).consumeAuthorizationResult(
                operation = operationId,
                expectedState = expectedState,
                source = source,
                data = intent,
            )
        // CLEAR_TOP together with SINGLE_TOP reuses an existing MainActivity in the task instead
        // of stacking another.
        if (handled) {
            startActivity(
                Intent(this, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra("com.evlenia.niannian.app.extra.OPEN_AUTH", true),
            )
        }
        // Runs whether or not the result was handled.
        finish()
    }

    internal companion object {
        const val INVALID_OPERATION_ID = Long.MIN_VALUE
        const val ACTION_COMPLETE = "com.evlenia.niannian.app.auth.action.COMPLETE"
        const val ACTION_CANCEL = "com.evlenia.niannian.app.auth.action.CANCEL"
        const val EXTRA_OPERATION_ID = "com.evlenia.niannian.app.auth.extra.OPERATION_ID"
        const val EXTRA_EXPECTED_STATE = "com.evlenia.niannian.app.auth.extra.EXPECTED_STATE"

        fun intent(
            context: Context,
            action: String,
            operationId: Long,
            expectedState: String,
        ): Intent = Intent(context, AuthResultRelayActivity::class.java)
            .setAction(action)
            .putExtra(EXTRA_OPERATION_ID, operationId)
            .putExtra(EXTRA_EXPECTED_STATE, expectedState)
    }
}
