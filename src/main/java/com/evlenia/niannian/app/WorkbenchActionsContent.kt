package com.evlenia.niannian.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.NnButtonSize
import com.evlenia.niannian.app.ui.NnButtonVariant

/** 工作台建议卡的按钮行：前往 / 忽略。 */
internal class WorkbenchActionsContent(
    private val onGo: () -> Unit,
    private val onDismiss: () -> Unit,
) {
    @Composable
    operator fun RowScope.invoke() {
        // Primary "go" comes before Plain "dismiss"; both are Md so the row keeps one height.
        NnButton(
            stringResource(R.string.workbench_suggest_go), onGo,
            variant = NnButtonVariant.Primary, size = NnButtonSize.Md,
        )
        NnButton(
            stringResource(R.string.workbench_suggest_no), onDismiss,
            variant = NnButtonVariant.Plain, size = NnButtonSize.Md,
        )
    }
}
