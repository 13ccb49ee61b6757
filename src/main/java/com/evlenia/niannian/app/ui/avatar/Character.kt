/*
 * Derives a Fit from the sheet's box, then maps each optional anchor through it; an anchor stays
 * null when the sheet lacks that array.
 */
package com.evlenia.niannian.app.ui.avatar

import androidx.compose.ui.geometry.Offset
import kotlin.math.max

/**
 * 一个角色的绘制态：从它自己的框算出 [Fit]，再把各锚点映射到百分比坐标。
 */
internal class Character(val sheet: SpriteSheet, val butler: Boolean) {
    val fit: Fit

    init {
        val box = sheet.box
        // k makes the box's longer side span sheet.fit units. For example, box 100,128,492,504
        // with fit 83 gives k≈0.212, cx 296 and y1 504.
        fit = Fit(sheet.fit / max(box[2] - box[0], box[3] - box[1]), (box[0] + box[2]) / 2f, box[3])
    }

    /** mark 映射后的位置，百分比坐标；没有 mark 时为空。 */
    val marker: Offset? = sheet.mark?.let { fit.map(Offset(it[0], it[1])) }
    /** 拖尾锚，百分比坐标。拖尾 = 这一项非空。 */
    val tail: Offset? = sheet.tail?.let { fit.map(Offset(it[0], it[1])) }
    val trail: Boolean get() = tail != null
    val tint: Tint? =
        sheet.tint?.let { Tint(fit.map(Offset(it[0], it[1])), it[2] * fit.k, it[3] * fit.k) }

    /** 框左下角映射后的 x，百分比，再往内收 4。 */
    val arcsX = fit.map(Offset(sheet.box[0], sheet.box[3])).x - 4f

    /** 管家倾斜幅度减小。 */
    val tiltK = if (butler) 0.6f else 1f
}
