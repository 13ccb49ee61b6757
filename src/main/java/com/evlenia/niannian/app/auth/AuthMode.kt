package com.evlenia.niannian.app.auth

/**
 * Sign-in methods; private, so visible only within this file.
 */
private enum class AuthMode { PHONE, EMAIL, PASSWORD }
