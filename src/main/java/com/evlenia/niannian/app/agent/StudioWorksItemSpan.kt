/*
 * Adapts an item-based span function to the index-based span callback a lazy grid expects, by
 * looking up the item at each index.
 */
package com.evlenia.niannian.app.agent

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

// 按下标取出 item，再交给 span 计算其 GridItemSpan。
class StudioWorksItemSpan(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, i: Int): GridItemSpan =
        span(scope, items[i])
}
