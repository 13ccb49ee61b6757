package com.evlenia.niannian.app.ui

import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.evlenia.niannian.app.ui.theme.nnMotion

/**
 * 列表项的出现 / 位移 / 消失动效；[enabled] 为 false 或减弱动效时原样放置。
 */
@Composable
fun LazyItemScope.nnAnimateItem(enabled: Boolean, content: @Composable () -> Unit) {
    val animate = enabled && !nnReduceMotion()
    Box(
        if (animate) Modifier.animateItem(
            fadeInSpec = tween(nnMotion.base, easing = nnMotion.enter),
            placementSpec = tween(nnMotion.base, easing = nnMotion.standard),
            fadeOutSpec = tween(nnMotion.fast, easing = nnMotion.exit),
        ) else Modifier,
    ) { content() }
}
