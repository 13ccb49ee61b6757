package com.evlenia.niannian.app.agent

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnRadius
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.max

@Composable
private fun RegionCanvas(
    path: String?,
    imageW: Int,
    imageH: Int,
    strokes: List<Stroke>,
    tool: StudioTool,
    enabled: Boolean,
    onStroke: (Stroke) -> Unit,
) {
    val c = NnTheme.colors
    val shape = RoundedCornerShape(nnRadius.md)
    // 跟随路径异步解码底图；路径为空时没有底图，只画笔画画布。
    val source by remember(path) { mutableStateOf<ImageBitmap?>(null) }.let { state ->
        LaunchedEffect(path) {
            // A null path clears the bitmap; a new path cancels any unfinished decode.
            state.value = path?.let { p -> withContext(Dispatchers.IO) { loadRegionBitmap(p) } }
        }
        state
    }
    // 视图变换：Fit 之后再乘缩放+平移。变换只改显示，别改笔画坐标（坐标恒基于满幅 fit）。
    val viewSize = remember { mutableStateOf(IntSize.Zero) }
    // Keyed on path, so a new image starts at zoom 1 with no pan.
    val zoom = remember(path) { mutableFloatStateOf(1f) }
    val pan = remember(path) { mutableStateOf(Offset.Zero) }
    // 拖动中的预览笔画；抬笔后清空并交给 onStroke。
    val live = remember { mutableStateOf<List<Stroke>>(emptyList()) }
    // A 2000×1000 image gives 2000 × 0.06 = 120; a 200×100 image gives 12, which is raised to 16.
    val sw = (max(imageW, imageH) * 0.06f).coerceAtLeast(16f)   // 笔宽：图像长边的 6%，至少 16

    Box(
        modifier = Modifier.fillMaxSize().clip(shape).background(c.sunken)
            // 记录视图尺寸，手势坐标换算要用。
            .onSizeChanged { viewSize.value = it }
            // 双指捏合/平移 = 纯视图变换（缩放限定 1~4 倍，未放大时不平移）。
            .pointerInput(path, enabled) {
                detectTransformGestures(panZoomLock = false) { _, p, z, _ ->
                    if (!enabled) return@detectTransformGestures
                    // Zoom multiplies, then clamps: 3 × 2 = 6 becomes 4, and 1 × 0.5 stays at 1.
                    zoom.floatValue = (zoom.floatValue * z).coerceIn(1f, 4f)
                    // Pan resets to zero whenever zoom is back at 1, so an unzoomed view always
                    // stays centred.
                    pan.value = if (zoom.floatValue > 1f) pan.value + p else Offset.Zero
                }
            }
            // 画笔笔画 = 显式拖动手势；油漆桶与折线是轻点，不走这里。
            .pointerInput(path, enabled, tool, imageW, imageH, zoom.floatValue, pan.value) {
                // Polyline and bucket get no drag handler here; the tap handler below serves them.
                if (!enabled || tool == StudioTool.POLY || tool == StudioTool.BUCKET) return@pointerInput
                awaitEachGesture {
                    // Accepts the down even if an earlier pointer handler has already consumed it.
                    val down = awaitFirstDown(requireUnconsumed = false)
                    val points = mutableListOf(down.position)
                    drag(down.id) { change ->
                        // 矩形只保留起点与当前点
                        if (tool == StudioTool.RECT && points.size > 1) points[1] = change.position
                        else points += change.position
                        live.value = listOf(regionStroke(tool, points.toList(), viewSize.value, imageW, imageH, zoom.floatValue, pan.value, sw))
                    }
                    // Clear the preview before committing so the finished stroke isn't also drawn
                    // as a live preview.
                    live.value = emptyList()
                    onStroke(regionStroke(tool, points.toList(), viewSize.value, imageW, imageH, zoom.floatValue, pan.value, sw))
                }
            }
            // 油漆桶（单击即填）与 折线（逐段点）都是轻点，合并到一路轻点分发手势；事件坐标=像素。
            .pointerInput(path, enabled, tool, imageW, imageH, zoom.floatValue, pan.value) {
                if (!enabled || (tool != StudioTool.POLY && tool != StudioTool.BUCKET)) return@pointerInput
                detectTapGestures { pos ->
                    onStroke(regionStroke(tool, listOf(pos), viewSize.value, imageW, imageH, zoom.floatValue, pan.value, sw))
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        // 底图与笔画共用视图变换；Fit 在两边都 ContentScale.Fit，坐标互逆才对得齐。
        source?.let {
            Image(bitmap = it, contentDescription = null,
                modifier = Modifier.fillMaxSize().graphicsLayer {
                    scaleX = zoom.floatValue; scaleY = zoom.floatValue
                    translationX = pan.value.x; translationY = pan.value.y
                }, contentScale = ContentScale.Fit)
        }
        Canvas(modifier = Modifier.fillMaxSize()) {
            // 绘制已有笔画与拖动中的预览。
            drawRegionStrokes(strokes, tool, sw, imageW, imageH, live, zoom, pan, this)
        }
    }
}
