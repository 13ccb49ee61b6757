package com.evlenia.niannian.app.agent

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.ImageViewerDialog
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.AiTextButton
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnRadius
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType
import kotlin.text.takeLast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 图片工作卡：缩略图 + 放大查看 / 打开 / 分享 / 保存至知识库. */
@Composable
private fun ImageGenCard(
    image: AgentCard.Image,
    onError: (String) -> Unit,
    onSaveToKb: (String, String) -> Unit,
) {
    val c = NnTheme.colors
    val context = LocalContext.current
    // 三种状态：失败（超配额 / 普通失败）、尚无图片数据（加载中 / 生成中）、已有图片。
    when {
        // This is checked first, so a failed status wins even if image data is present.
        image.status == "failed" -> {
            val msg = stringResource(
                if (image.failure == "usageLimitExceeded") R.string.workbench_image_quota
                else R.string.workbench_image_failed
            )
            Text(msg, style = nnType.caption, color = c.dangerFg)
        }

        // With no path and no base64, a non-null remoteUrl means loading; otherwise the image is
        // still being generated.
        image.path == null && image.base64.isEmpty() -> {
            val msg = stringResource(
                if (image.remoteUrl != null) R.string.workbench_image_loading
                else R.string.image_generating
            )
            Text(msg, style = nnType.caption, color = c.ink3)
        }

        else -> {
            // 缩略图在 IO 线程解码；还拿不到 bitmap 时只显示加载中文案。
            val bmp by produceState<Bitmap?>(null, image.id, image.path, image.base64.length) {
                // Decoding restarts whenever the id, the path or the base64 length changes.
                value = withContext(Dispatchers.IO) { decodeImageBitmap(image) }
            }
            val bitmap = bmp ?: run {
                Text(
                    stringResource(R.string.workbench_image_loading),
                    style = nnType.caption,
                    color = c.ink3,
                )
                // This returns from ImageGenCard itself, not just the run block. The card shows
                // only the loading text until produceState sets a bitmap and triggers
                // recomposition.
                return
            }
            // Uses the last 8 characters of the id, e.g. "abcdef123456789" gives "23456789". A
            // shorter id is used whole.
            val filename = stringResource(R.string.workbench_image_filename, image.id.takeLast(8))
            // 点图 / 打开文件 / 分享 / 保存都走同一个 persist：
            // image.path 已落盘就直取，否则把 base64 写入缓存后返回缓存路径。
            val persist: () -> String? = { image.path ?: persistImageToCache(context, filename, image.base64) }
            // 点缩略图 → 全屏查看原图弹窗。
            var viewPath by rememberSaveable { mutableStateOf<String?>(null) }
            Column(verticalArrangement = Arrangement.spacedBy(nnSpace.s2)) {
                val imgCd = stringResource(R.string.workbench_image_cd)
                Image(
                    bitmap = bitmap.asImageBitmap(),
                    contentDescription = imgCd,
                    modifier = Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(nnRadius.md))
                        .clickable {
                            // persist runs on every tap. Without a path, it writes the cache again
                            // each time.
                            val path = persist()
                            if (path != null) viewPath = path
                            else onError(context.getString(R.string.workbench_open_failed))
                        },
                    contentScale = ContentScale.FillWidth,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(nnSpace.s4),
                ) {
                    AiTextButton(stringResource(R.string.workbench_open_file), onClick = {
                        val path = persist()
                        if (path == null || !openRetrieved(context, path)) onError(context.getString(R.string.workbench_open_failed))
                    })
                    // Share and save do nothing when persist returns null, with no error shown.
                    AiTextButton(stringResource(R.string.workbench_share_file), onClick = {
                        persist()?.let { shareRetrieved(context, it) }
                    })
                    AiTextButton(stringResource(R.string.workbench_save_kb), onClick = {
                        persist()?.let { onSaveToKb(it, filename) }
                    })
                }
            }
            // The dialog stays open while viewPath is non-null. rememberSaveable keeps it across
            // recreation.
            viewPath?.let { ImageViewerDialog(it, onDismiss = { viewPath = null }) }
        }
    }
}
