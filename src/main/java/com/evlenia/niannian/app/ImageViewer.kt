/*
 * A full-screen Compose dialog shows one image and lets the user zoom, pan, save it to the gallery
 * or import it into a knowledge base. The image is decoded on the IO dispatcher into remembered
 * state that resets whenever `path` changes. Two gesture detectors and the size-change callback
 * all write the shared `scale` and `offset` state, which the image's graphics layer reads. Every
 * write of a zoomed offset goes through `clampOffset`, so the image edges never move inside the
 * container edges. While the dialog is shown the activity follows the sensor's orientation, and
 * the earlier orientation is restored on dispose.
 */
package com.evlenia.niannian.app

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.evlenia.niannian.app.ui.theme.nnRadius
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType
import com.evlenia.niannian.platform.CoreProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 双击放大倍数。 */
private const val VIEWER_DOUBLE_TAP_SCALE = 2.5f
/**
 * Upper bound for pinch zoom. The lower bound is fixed at 1, which is the fitted size.
 */
private const val VIEWER_MAX_SCALE = 4f

/** 沿 ContextWrapper 链找到所在的 Activity。 */
fun Context.findActivity(): Activity? {
    // Unwraps `baseContext` one layer at a time. Returns null when the chain reaches a context
    // that is not a `ContextWrapper` before any `Activity` is found.
    var ctx = this
    while (ctx is ContextWrapper) {
        if (ctx is Activity) return ctx
        ctx = ctx.baseContext
    }
    return null
}

private fun imageMime(fileName: String): String =
    when (fileName.substringAfterLast('.', "").lowercase()) {
        "png" -> "image/png"
        "jpg", "jpeg" -> "image/jpeg"
        "webp" -> "image/webp"
        "gif" -> "image/gif"
        else -> "image/*"
    }

/** 沉浸式全屏看图器：捏合/双击放大（双击朝点击点放大、再双击复原）、拖动平移、
 * 随设备旋转横竖屏、底部按钮（存到相册 / 存为知识库文件），单击或返回关闭。收起时朝向自己
 * 转回进入前的设置。 */
@Composable
fun ImageViewerDialog(
    path: String,
    showSaveToKb: Boolean = false,
    onDismiss: () -> Unit,
) {
    val ctx = LocalContext.current
    // `decodeFinished` tells a decode still in progress apart from a failed one. Both leave
    // `bitmap` null, but only a failure shows the missing-attachment text.
    val bitmap = remember(path) { mutableStateOf<ImageBitmap?>(null) }
    val decodeFinished = remember(path) { mutableStateOf(false) }
    LaunchedEffect(path) {
        bitmap.value = withContext(Dispatchers.IO) { decodeImageAny(ctx, path, 2048)?.asImageBitmap() }
        decodeFinished.value = true
    }

    // 看图时跟随传感器自由旋转，收起时复原成自己进入前的朝向。
    val activity = remember(ctx) { ctx.findActivity() }
    DisposableEffect(activity) {
        // The current orientation is read before it is overridden, so that `onDispose` can put it
        // back.
        val prior = activity?.requestedOrientation
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        onDispose { activity?.requestedOrientation = prior ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED }
    }

    // Zoom and pan are keyed on `path`, so a new image starts unzoomed. The container size is kept
    // across images.
    val scale = remember(path) { mutableFloatStateOf(1f) }
    val offset = remember(path) { mutableStateOf(Offset.Zero) }
    val containerSize = remember { mutableStateOf(IntSize.Zero) }

    // Strings are resolved here because the permission callback and click handlers run outside
    // composition, where `stringResource` cannot be called.
    val savedMsg = stringResource(R.string.image_saved)
    val saveErrorMsg = stringResource(R.string.image_save_failed)
    val permDeniedMsg = stringResource(R.string.image_save_no_permission)
    // Takes the last path segment and drops any query, so "a/b/c.png?x=1" becomes "c.png".
    val fileName = remember(path) { path.substringAfterLast('/').substringBefore('?') }

    // 存相册前可能需要先申请写存储权限。
    val permLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) saveImageToGalleryOrToast(ctx, path, fileName, savedMsg, saveErrorMsg)
        else Toast.makeText(ctx, permDeniedMsg, Toast.LENGTH_SHORT).show()
    }

    val scope = rememberCoroutineScope()
    val savedToKbMsg = stringResource(R.string.image_saved_kb)
    val saveToKbErrorMsg = stringResource(R.string.image_save_kb_failed)

    // Turning off the platform default width lets the dialog fill the whole screen.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(
            Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.92f))
                .onSizeChanged {
                    containerSize.value = it
                    // The allowed pan range depends on the container size, so a resize such as a
                    // rotation clamps the current offset again.
                    offset.value = clampOffset(bitmap.value, it, offset.value, scale.value)
                }
                // 双击：未放大→朝点击点放大；已放大→复原。tap 关闭交给同一 detector。
                .pointerInput(path) {
                    detectTapGestures(
                        onDoubleTap = { point ->
                            if (scale.value > 1f) {
                                // A double tap while zoomed resets both scale and offset.
                                scale.value = 1f
                                offset.value = Offset.Zero
                            } else {
                                // Scaling happens about the centre, so an offset of (tap −
                                // centre)·(1 − s) keeps the tapped point in place. In a 1000×2000
                                // container, a tap at (700, 1000) gives (200, 0)·(−1.5) = (−300,
                                // 0) before clamping.
                                val center = Offset(size.width / 2f, size.height / 2f)
                                val s = VIEWER_DOUBLE_TAP_SCALE
                                scale.value = s
                                offset.value = clampOffset(
                                    bitmap.value, containerSize.value, (point - center) * (1f - s), s,
                                )
                            }
                        },
                        onTap = { onDismiss() },
                    )
                }
                .pointerInput(path) {
                    // `zoom` is the factor for this gesture event. It is multiplied into the
                    // current scale and then limited to the range 1 to `VIEWER_MAX_SCALE`.
                    detectTransformGestures { centroid, pan, zoom, _ ->
                        val newScale = (scale.value * zoom).coerceIn(1f, VIEWER_MAX_SCALE)
                        // 围绕捏合中心缩放：让 centroid 下的图像点在缩放后仍落在 centroid 下。
                        val center = Offset(size.width / 2f, size.height / 2f)
                        val c = centroid - center
                        // A point at c relative to the centre shows image content (c − o)/s.
                        // Solving for the new scale gives o' = c − (c − o)·s'/s, which keeps that
                        // content under the centroid, and the pan is then added. `scale.value` is
                        // at least 1, so the division is defined.
                        val newOffset = c - (c - offset.value) * (newScale / scale.value) + pan
                        scale.value = newScale
                        // At scale 1 the fitted image leaves no room to pan, so the offset is set
                        // straight to zero.
                        offset.value = if (newScale > 1f) {
                            clampOffset(bitmap.value, containerSize.value, newOffset, newScale)
                        } else {
                            Offset.Zero
                        }
                    }
                },
            contentAlignment = Alignment.Center,
        ) {
            val bm = bitmap.value
            if (bm != null) {
                Image(
                    bitmap = bm,
                    contentDescription = stringResource(R.string.attachment_image_desc),
                    modifier = Modifier
                        .fillMaxSize()
                        .graphicsLayer {
                            // The graphics layer scales about its centre by default, which matches
                            // the centre-based offsets used by the gesture code.
                            scaleX = scale.value
                            scaleY = scale.value
                            translationX = offset.value.x
                            translationY = offset.value.y
                        },
                    contentScale = ContentScale.Fit,
                )

                // The save buttons appear only once a bitmap has been decoded.
                Row(
                    Modifier
                        .align(Alignment.BottomCenter)
                        .navigationBarsPadding()
                        .padding(bottom = nnSpace.s8),
                    horizontalArrangement = Arrangement.spacedBy(nnSpace.s4),
                ) {
                    ViewerPillButton(stringResource(R.string.image_save_to_gallery)) {
                        // When this check is true, the permission launcher is used instead. Its
                        // callback saves the image if permission is granted, or shows the denial
                        // toast if it is not.
                        if (gallerySaveNeedsPermission()) {
                            permLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        } else {
                            saveImageToGalleryOrToast(ctx, path, fileName, savedMsg, saveErrorMsg)
                        }
                    }
                    if (showSaveToKb) {
                        ViewerPillButton(stringResource(R.string.image_save_to_kb)) {
                            val appCtx = ctx.applicationContext
                            scope.launch(Dispatchers.IO) {
                                val ok = runCatching {
                                    val core = CoreProvider.get(appCtx)
                                    core.importKbFileCopied(
                                        core.defaultKbId(false), fileName,
                                        path.removePrefix("file://"), imageMime(fileName),
                                    )
                                }.isSuccess
                                // Toasts are shown back on the main dispatcher.
                                withContext(Dispatchers.Main) {
                                    Toast.makeText(ctx, if (ok) savedToKbMsg else saveToKbErrorMsg, Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    }
                }
            } else if (decodeFinished.value) {
                // Nothing is drawn while decoding is still running. This text appears only once
                // decoding has finished without producing a bitmap.
                Text(stringResource(R.string.attachment_missing), color = Color.White, style = nnType.body)
            }
        }
    }
}

/** 把平移量约束在放大后图片边缘不离开容器边缘的范围内。 */
private fun clampOffset(bitmap: ImageBitmap?, container: IntSize, offset: Offset, scale: Float): Offset {
    // Returns zero when there is no bitmap yet or the container has not been measured.
    if (bitmap == null || container == IntSize.Zero) return Offset.Zero
    // `base` is the fit scale that `ContentScale.Fit` applies.
    val base = minOf(container.width / bitmap.width.toFloat(), container.height / bitmap.height.toFloat())
    // Each limit is half the amount by which the zoomed image overflows the container. For a
    // 1000×500 bitmap in a 1000×2000 container, base is 1. At scale 2.5 the image is 2500×1250, so
    // maxX is 750 and maxY is 0, which locks vertical panning.
    val maxX = ((bitmap.width * base * scale - container.width) / 2f).coerceAtLeast(0f)
    val maxY = ((bitmap.height * base * scale - container.height) / 2f).coerceAtLeast(0f)
    return Offset(offset.x.coerceIn(-maxX, maxX), offset.y.coerceIn(-maxY, maxY))
}

private fun saveImageToGalleryOrToast(ctx: Context, path: String, fileName: String, savedMsg: String, errorMsg: String) {
    // The gallery save reports success as a boolean, and that result picks which toast message to
    // show.
    val ok = saveImageToGallery(ctx, path, fileName)
    Toast.makeText(ctx, if (ok) savedMsg else errorMsg, Toast.LENGTH_SHORT).show()
}

@Composable
private fun ViewerPillButton(label: String, onClick: () -> Unit) {
    // The 44dp minimum height keeps the pill button tall enough to tap easily.
    Box(
        Modifier
            .clip(RoundedCornerShape(nnRadius.lg))
            .background(Color.White.copy(alpha = 0.92f))
            .defaultMinSize(minHeight = 44.dp)
            .clickable(onClick = onClick)
            .padding(horizontal = nnSpace.s6, vertical = nnSpace.s4),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, color = Color.Black, style = nnType.body)
    }
}
