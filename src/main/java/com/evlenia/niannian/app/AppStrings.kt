package com.evlenia.niannian.app

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/** 页面用到的文案，按当前语言从字符串资源取。 */
class AppStrings(
    val onbCellularTitle: String,
) {
    companion object {
        @Composable
        fun current(): AppStrings = AppStrings(
            onbCellularTitle = stringResource(R.string.onb_cellular_title),
        )
    }
}
