/*
 * Shows the privacy consent screen and switches to a legal document view while one is open.
 * Agreeing stores accepted version 1 in the privacy_consent preferences and calls the activity's
 * initAfterConsent, which replaces this content with the main UI. Declining finishes and removes
 * the task.
 */
package com.evlenia.niannian.app

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.evlenia.niannian.app.ui.theme.NnTheme

class PrivacyConsentGate(
    private val activity: MainActivity,
) {
    @Composable
    fun Content() {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = NnTheme.colors.canvas,
        ) {
            // A null value means the consent screen is shown. rememberSaveable keeps the open
            // document across configuration changes.
            var doc by rememberSaveable { mutableStateOf<LegalDoc?>(null) }
            val d = doc
            if (d != null) {
                LegalDocScreen(doc = d, onBack = { doc = null })
            } else {
                // Back sends the app to the background instead of skipping the consent screen.
                BackHandler {
                    activity.moveTaskToBack(true)
                }
                // The stored 1 must be at least PRIVACY_CONSENT_VERSION for privacyConsentGranted
                // to skip this gate on later launches.
                PrivacyConsentScreen(
                    onAgree = {
                        activity.getSharedPreferences("privacy_consent", Context.MODE_PRIVATE)
                            .edit().putInt("accepted_version", 1).apply()
                        activity.initAfterConsent()
                    },
                    onDecline = { activity.finishAndRemoveTask() },
                    onOpenDoc = { doc = it },
                )
            }
        }
    }
}
