/*
 * One canvas stroke, as sealed kinds: Brush and Erase carry a width, Lasso only its points.
 */
package com.evlenia.niannian.app.agent

import androidx.compose.ui.geometry.Offset

// 一笔。
sealed class Stroke {
    /**
     * Every kind has this, so the path reads without matching the subtype.
     */
    abstract val points: List<Offset>

    /** 画笔。 */
    data class Brush(override val points: List<Offset>,
                     /** 画笔笔宽。 */
                     val width: Float) : Stroke()

    /** 橡皮。 */
    data class Erase(override val points: List<Offset>,
                     /** 橡皮笔宽。 */
                     val width: Float) : Stroke()

    /** 套索圈。 */
    data class Lasso(override val points: List<Offset>) : Stroke()
}
