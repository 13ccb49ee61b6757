package com.evlenia.niannian.app.ui.avatar

import androidx.compose.ui.geometry.Offset

/** A radial glow: its center and its inner and outer extents. */
class Tint(val center: Offset, val inner: Float, val outer: Float)
