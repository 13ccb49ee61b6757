/*
 * Turns single taps on the region canvas into one-point strokes. The tap position is mapped to
 * image coordinates with the current scale and offset. BRUSH produces a Brush stroke and any other
 * tool except LASSO produces an Erase stroke, both using brushWidth and both sent through
 * onStroke.
 */
package com.evlenia.niannian.app.agent

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntSize

/** 笔刷/擦除的轻点：无拖动也落一个单点笔画。套索没有单点含义，不响应。 */
internal class RegionCanvasTapHandler(
    private val enabled: Boolean,
    private val view: MutableState<IntSize>,
    private val imgWidth: Int,
    private val imgHeight: Int,
    private val tool: StudioTool,
    private val onStroke: (Stroke) -> Unit,
    private val brushWidth: Float,
    private val scale: MutableFloatState,
    private val offset: MutableState<Offset>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // A disabled handler returns before detectTapGestures, so taps are ignored.
        if (!enabled) return
        // The view size is taken once when the handler starts, while scale and offset are read at
        // each tap.
        val viewSize = view.value.let { Size(it.width.toFloat(), it.height.toFloat()) }
        detectTapGestures(onTap = {
            val point = toImagePoint(it, viewSize, imgWidth, imgHeight, scale.floatValue, offset.value)
            if (tool != StudioTool.LASSO) {
                // Once LASSO is excluded, any tool other than BRUSH taps as ERASE.
                onStroke(if (tool == StudioTool.BRUSH) Stroke.Brush(listOf(point), brushWidth) else Stroke.Erase(listOf(point), brushWidth))
            }
        })
    }
}
