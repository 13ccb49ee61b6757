/*
 * Exception type holding only a message; no cause is chained.
 */
package com.talsania.core

class InternalException(message: String) : Exception(message)
