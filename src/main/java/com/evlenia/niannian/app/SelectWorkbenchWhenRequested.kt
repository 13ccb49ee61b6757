/*
 * Switches the selected tab to WORK when the workbench request counter is above zero.
 */
package com.evlenia.niannian.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal fun selectWorkbenchWhenRequested(
    workbenchRequest: MutableIntState,
    selectedTab: MutableState<MainTab>
) {
    if (workbenchRequest.intValue > 0) {
        selectedTab.value = MainTab.WORK
    }
}
