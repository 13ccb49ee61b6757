package com.talsania.core

/** Marker standing in for the absence of a native pointer. */
object NoPointer
