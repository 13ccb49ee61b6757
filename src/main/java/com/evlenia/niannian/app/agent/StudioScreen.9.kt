package com.evlenia.niannian.app.agent

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnRadius
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
private fun ErrorBar(error: Pair<String, String>, onDismiss: () -> Unit) {
    val text = when (error.first) {
        "tooSmall" -> stringResource(R.string.studio_region_too_small)
        "drawBusy" -> stringResource(R.string.studio_busy)
        "mediaQuota" -> stringResource(R.string.studio_media_quota)
        "notLeaf" -> stringResource(R.string.studio_not_leaf)
        else -> error.second
    }
    Text(
        text,
        Modifier.padding(horizontal = nnSpace.insetPage, vertical = nnSpace.related).fillMaxWidth()
            .clip(RoundedCornerShape(nnRadius.sm))
            .background(NnTheme.colors.dangerSoft)
            .clickable(onClick = onDismiss)
            .padding(horizontal = nnSpace.group, vertical = nnSpace.related),
        color = NnTheme.colors.dangerFg,
        style = nnType.bodySm
    )
}

@Composable
private fun LocalImage(path: String?, modifier: Modifier, contentScale: ContentScale) {
    // Keyed on path, so a new path starts from null and the previous image is not shown while the
    // next one loads.
    val bmp = remember(path) { mutableStateOf<ImageBitmap?>(null) }
    LaunchedEffect(path) {
        // A null path clears the image and skips loading.
        val src = path ?: run { bmp.value = null; return@LaunchedEffect }
        bmp.value = withContext(Dispatchers.IO) { loadImageBitmap(src) }
    }
    // Nothing is drawn until a bitmap is present.
    bmp.value?.let { Image(it, null, modifier, contentScale = contentScale) }
}



/** 相对时间标签：今天 / 昨天 / N 天前 / M 月 d 日。 */
private fun relativeDay(ms: Long): String {
    // Counts whole elapsed 24-hour periods, not calendar days, so 01:00 today minus 23:00
    // yesterday gives 0 and shows today. A future timestamp goes negative and also shows today.
    val nowD = ((System.currentTimeMillis() - ms) / 86_400_000L).toInt()
    return when {
        nowD <= 0 -> "今天"; nowD == 1 -> "昨天"; nowD < 7 -> "${nowD} 天前"
        else -> java.text.SimpleDateFormat("M 月 d 日", java.util.Locale.getDefault()).format(java.util.Date(ms))
    }
}
