package com.evlenia.niannian.app.agent

import android.graphics.BitmapFactory
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke as DrawStroke
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntSize
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.NnButtonSize
import com.evlenia.niannian.app.ui.NnButtonVariant
import com.evlenia.niannian.app.ui.NnKey

@Composable
private fun RegionCanvas(
    imageBytes: ByteArray?,
    tool: StudioTool,
    brushSize: Float,
    shapes: List<Stroke>,
    modifier: Modifier = Modifier,
) {
    // Decoding runs again only when imageBytes changes. Null bytes, bytes that are not an image,
    // or a decode that throws all leave bitmap null.
    val bitmap by remember(imageBytes) {
        mutableStateOf(
            imageBytes?.let { bytes ->
                runCatching { BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap() }.getOrNull()
            }
        )
    }

    // With no bitmap both sizes are 0, which makes widthScale fall back to 1.
    val imgW = bitmap?.width ?: 0
    val imgH = bitmap?.height ?: 0

    // An empty list means no stroke is in progress, so only the committed shapes are drawn.
    var livePoints by remember { mutableStateOf<List<Offset>>(emptyList()) }

    var canvasSize by remember { mutableStateOf(IntSize.Zero) }
    var scale by remember { mutableFloatStateOf(1f) }
    var offset by remember { mutableStateOf(Offset.Zero) }

    Box(modifier = modifier.onSizeChanged { canvasSize = it }) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val viewSize = Size(size.width, size.height)
            // The stroke being drawn right now is shown on top of the committed ones.
            val allStrokes = if (livePoints.isNotEmpty()) {
                shapes + when (tool) {
                    StudioTool.LASSO -> Stroke.Lasso(livePoints)
                    StudioTool.BRUSH -> Stroke.Brush(livePoints, brushSize)
                    StudioTool.ERASE -> Stroke.Erase(livePoints, brushSize)
                }
            } else {
                shapes
            }
            // Stroke widths are stored in image pixels; convert them to view pixels.
            val widthScale = if (imgW > 0 && imgH > 0) {
                // The image is fitted inside the view, then zoomed. For example, a 2000x1000 image
                // in a 1000x800 view gives min(0.5, 0.8) = 0.5; at scale 2 a brush 40 image pixels
                // wide draws 40 view pixels wide.
                minOf(viewSize.width / imgW, viewSize.height / imgH) * scale
            } else {
                1f
            }
            // Strokes paint in list order, so a later erase covers an earlier brush mark and the
            // live stroke lands on top.
            for (stroke in allStrokes) {
                val pts = stroke.points.map { toViewPoint(it, viewSize, imgW, imgH, scale, offset) }
                // Every branch below reads pts[0], so a stroke with no points is skipped.
                if (pts.isEmpty()) continue
                when (stroke) {
                    is Stroke.Lasso -> {
                        val path = Path()
                        // NonZero fills areas where a self-crossing lasso loops around twice the
                        // same way; EvenOdd would leave those areas empty.
                        path.fillType = PathFillType.NonZero
                        path.moveTo(pts[0].x, pts[0].y)
                        for (p in pts.drop(1)) path.lineTo(p.x, p.y)
                        path.close()
                        drawPath(path, Color.Black.copy(alpha = 0.35f))
                        // The outline stays 2 view pixels wide at any zoom, because it is not
                        // multiplied by widthScale.
                        drawPath(path, Color.Black.copy(alpha = 0.9f), style = DrawStroke(width = 2f))
                    }
                    is Stroke.Brush, is Stroke.Erase -> {
                        val width = if (stroke is Stroke.Brush) stroke.width else (stroke as Stroke.Erase).width
                        val strokeWidth = width * widthScale
                        val path = Path()
                        path.moveTo(pts[0].x, pts[0].y)
                        for (p in pts.drop(1)) path.lineTo(p.x, p.y)
                        // A single point still needs a segment so the round cap draws a dot.
                        if (pts.size == 1) path.lineTo(pts[0].x + 0.01f, pts[0].y)
                        drawPath(
                            path,
                            color = if (stroke is Stroke.Erase) {
                                // Erase marks show as translucent white over the dark brush marks,
                                // not as cleared pixels.
                                Color.White.copy(alpha = 0.85f)
                            } else {
                                Color.Black.copy(alpha = 0.45f)
                            },
                            style = DrawStroke(width = strokeWidth, cap = StrokeCap.Round, join = StrokeJoin.Round),
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun GeneratingOverlay(sinceMs: Long, compact: Boolean) {
    GeneratingOverlayV2(sinceMs, compact)
}

@Composable
private fun FailCard(
    view: FailView,
    message: String,
    onRetry: () -> Unit,
    onEdit: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    FailCardV2(view, message, onRetry, onEdit, onDismiss, modifier)
}

@Composable
private fun VersionCell(slot: VersionSlot, selected: Boolean, onClick: () -> Unit) {
    VersionCellV2(slot, selected, onClick)
}

@Composable
private fun ToolCell(
    labelRes: Int,
    selected: Boolean,
    enabled: Boolean,
    asButton: Boolean = false,
    onClick: () -> Unit,
) {
    // In button form, selected is ignored.
    if (asButton) {
        NnButton(
            stringResource(labelRes),
            onClick,
            variant = NnButtonVariant.Plain,
            size = NnButtonSize.Sm,
            enabled = enabled,
        )
    } else {
        NnKey(
            text = stringResource(labelRes),
            onClick = onClick,
            selected = selected,
            compact = true,
            enabled = enabled,
        )
    }
}

@Composable
private fun StudioInput(
    value: String,
    busy: Boolean,
    enabled: Boolean,
    expanded: Boolean,
    focusRequester: FocusRequester,
    onValueChange: (String) -> Unit,
    onSend: () -> Unit,
    onSuggestion: (String) -> Unit,
) {
    StudioInputV2(value, busy, enabled, expanded, focusRequester, onValueChange, onSend, onSuggestion)
}

@Composable
private fun StudioPill(text: String, primary: Boolean, onClick: () -> Unit) {
    NnButton(
        text,
        onClick,
        variant = if (primary) NnButtonVariant.Primary else NnButtonVariant.Secondary,
        size = NnButtonSize.Md,
    )
}
