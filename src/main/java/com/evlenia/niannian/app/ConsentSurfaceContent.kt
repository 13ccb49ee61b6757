/*
 * Composable content that fills the screen with a surface in the theme's canvas color and hosts
 * InitAfterConsentContent inside it. The activity, the onboarding flag and the hint preferences
 * are passed through unchanged.
 */
package com.evlenia.niannian.app

import android.content.SharedPreferences

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.evlenia.niannian.app.ui.theme.NnTheme

internal class ConsentSurfaceContent(
    private val activity: MainActivity,
    private val needOnboarding: Boolean,
    private val hintPrefs: SharedPreferences,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // fillMaxSize lets the canvas color cover the whole area behind the hosted content.
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = NnTheme.colors.canvas,
        ) {
            InitAfterConsentContent(
                activity = activity,
                needOnboarding = needOnboarding,
                hintPrefs = hintPrefs,
            )
        }
    }
}
