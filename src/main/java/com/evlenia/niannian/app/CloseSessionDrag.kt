/*
 * Animates an anchored session drag state to its Closed anchor, suspending until the animation
 * finishes.
 */
package com.evlenia.niannian.app

import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.animateTo

internal suspend fun AnchoredDraggableState<SessionDragValue>.closeSessionDrag() {
    animateTo(SessionDragValue.Closed)
}
