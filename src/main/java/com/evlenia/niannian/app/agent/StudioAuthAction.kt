/*
 * Sealed outcome: None carries nothing, while Hold and Redraw each carry DrawArgs.
 */
package com.evlenia.niannian.app.agent

sealed interface StudioAuthAction {
    data object None : StudioAuthAction
    data class Hold(val args: DrawArgs) : StudioAuthAction
    data class Redraw(val args: DrawArgs) : StudioAuthAction
}
