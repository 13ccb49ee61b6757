/*
 * Draws a top-bar overflow icon that opens a menu of three workbench actions, all driven by
 * MutableState flags the caller owns. Each item closes the menu first, then either starts a new
 * thread through the view model or sets a flag so the caller shows the privacy or reset-confirm
 * dialog.
 */
package com.evlenia.niannian.app.agent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.TopBarIconButton
import com.evlenia.niannian.app.ui.NnMenu
import com.evlenia.niannian.app.ui.NnMenuItem
import com.evlenia.niannian.app.ui.theme.NnColors

@Composable
fun WorkbenchMenuButton(colors: NnColors, showMenu: MutableState<Boolean>, vm: AgentViewModel, showPrivacy: MutableState<Boolean>, showResetConfirm: MutableState<Boolean>) {
    TopBarIconButton(
        R.drawable.ic_more,
        stringResource(R.string.workbench_menu),
        onClick = { showMenu.value = true },
        tint = colors.ink3,
    )
    // The menu's visibility follows showMenu, so a dismissal outside the menu also clears the
    // flag.
    NnMenu(
        expanded = showMenu.value,
        onDismissRequest = { showMenu.value = false },
    ) {
        NnMenuItem(
            text = stringResource(R.string.workbench_menu_new),
            onClick = { showMenu.value = false; vm.newThread() },
        )
        NnMenuItem(
            text = stringResource(R.string.workbench_menu_privacy),
            onClick = { showMenu.value = false; showPrivacy.value = true },
        )
        // This item does not reset anything itself; it only asks for confirmation, and the caller
        // must act on showResetConfirm.
        NnMenuItem(
            text = stringResource(R.string.workbench_menu_reset),
            danger = true,
            onClick = { showMenu.value = false; showResetConfirm.value = true },
        )
    }
}
