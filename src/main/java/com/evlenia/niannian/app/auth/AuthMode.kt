package com.evlenia.niannian.app.auth

/**
 * Sign-in methods offered by the login sheet.
 */
internal enum class AuthMode { PHONE, EMAIL, PASSWORD }
