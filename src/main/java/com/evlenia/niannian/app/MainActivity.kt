package com.evlenia.niannian.app

import android.content.Context

private const val PREFS_PRIVACY = "privacy_consent"
private const val KEY_PRIVACY_VERSION = "accepted_version"
private const val PRIVACY_CONSENT_VERSION = 1
private const val PREFS_UI_HINTS = "ui_hints"
private const val KEY_NAV_HINT_DONE = "nav_drawer_hint_done"

/**
 * A missing key reads as 0, so a fresh install is not granted. Raising PRIVACY_CONSENT_VERSION
 * makes older stored versions fail.
 */
fun privacyConsentGranted(context: Context): Boolean =
    context.getSharedPreferences(PREFS_PRIVACY, Context.MODE_PRIVATE)
        .getInt(KEY_PRIVACY_VERSION, 0) >= PRIVACY_CONSENT_VERSION
