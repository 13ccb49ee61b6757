/*
 * Turns drags on the region canvas into Stroke values. During a drag, each pointer position goes
 * through toImagePoint and is appended to live, so the in-progress path sits in shared state. When
 * the drag ends, the collected points become a stroke chosen by tool and are passed to onStroke.
 * Both drag end and cancel clear live.
 */
package com.evlenia.niannian.app.agent

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntSize

/**
 * 区域画布上的手势：套索拖拽得到 Stroke.Lasso、笔刷/擦除拖拽得到带宽度的描边。
 * 每个屏幕点按当前缩放与平移换算为图像坐标后再落入 Stroke。
 */
internal class RegionCanvasDragHandler(
    private val enabled: Boolean,
    private val view: MutableState<IntSize>,
    private val imgWidth: Int,
    private val imgHeight: Int,
    private val scale: MutableFloatState,
    private val offset: MutableState<Offset>,
    private val live: MutableState<List<Offset>>,
    private val onStroke: (Stroke) -> Unit,
    private val tool: StudioTool,
    private val brushWidth: Float,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // When disabled, no drag detector is installed, so drags do nothing.
        if (!enabled) return
        // The view size is read once when the handler starts, but scale and offset are read at
        // every event, so zoom and pan changes take effect mid-drag.
        val viewSize = view.value.let { Size(it.width.toFloat(), it.height.toFloat()) }
        detectDragGestures(
            onDragStart = { live.value = listOf(toImagePoint(it, viewSize, imgWidth, imgHeight, scale.floatValue, offset.value)) },
            onDrag = { c, _ -> live.value = live.value + toImagePoint(c.position, viewSize, imgWidth, imgHeight, scale.floatValue, offset.value) },
            onDragEnd = {
                if (live.value.isNotEmpty()) {
                    onStroke(
                        when (tool) {
                            // POLY, BUCKET and RECT also yield a lasso built from the dragged
                            // points.
                            StudioTool.LASSO, StudioTool.POLY, StudioTool.BUCKET, StudioTool.RECT -> Stroke.Lasso(live.value)
                            StudioTool.BRUSH -> Stroke.Brush(live.value, brushWidth)
                            StudioTool.ERASE -> Stroke.Erase(live.value, brushWidth)
                        },
                    )
                }
                live.value = emptyList()
            },
            onDragCancel = { live.value = emptyList() },
        )
    }
}
