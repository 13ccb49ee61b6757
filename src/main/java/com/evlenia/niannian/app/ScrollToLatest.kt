/*
 * Moves a LazyListState to its last index, either instantly or with animation, using the layout's
 * total item count.
 */
package com.evlenia.niannian.app

import androidx.compose.foundation.lazy.LazyListState

/** 滚到列表最后一项（最新的一条）；列表为空时不动。 */
internal suspend fun LazyListState.scrollToLatest(animated: Boolean = false) {
    // The count comes from the most recent layout pass, so items added since then are not yet
    // included.
    val last = layoutInfo.totalItemsCount - 1
    if (last < 0) return
    if (animated) animateScrollToItem(last) else scrollToItem(last)
}
