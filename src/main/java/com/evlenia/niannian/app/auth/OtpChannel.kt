/*
 * Lists the PHONE and EMAIL choices for one-time code delivery.
 */
package com.evlenia.niannian.app.auth

enum class OtpChannel { PHONE, EMAIL }
