/*
 * Enumerates two channel values, PHONE and EMAIL, plus an empty companion.
 */
package com.talsania.core

enum class AuthDeleteChannel {
    PHONE,
    EMAIL,
    ;

    companion object
}
