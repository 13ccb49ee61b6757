/*
 * Draws the downward arrow for the scroll-to-latest button by reusing the up-arrow drawable and
 * rotating it 180 degrees. It uses the theme's ink2 tint and the large icon size.
 */
package com.evlenia.niannian.app

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import com.evlenia.niannian.app.ui.theme.NnColors
import com.evlenia.niannian.app.ui.theme.nnSize

/** 「回到最新」悬浮按钮的箭头：沿用 ic_arrow_up，旋转 180° 朝下。 */
internal class ScrollToLatestIcon(
    private val colors: NnColors,
) {
    @Composable
    fun BoxScope.Content() {
        Icon(
            painter = painterResource(R.drawable.ic_arrow_up),
            contentDescription = null,
            tint = colors.ink2,
            modifier = Modifier.size(nnSize.iconLg).rotate(180f),
        )
    }
}
