package com.evlenia.niannian.app.agent

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.nnElevation1
import com.evlenia.niannian.app.ui.tnum
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnRadius
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType
import kotlinx.coroutines.delay

/** 半透明生成遮罩：spinner + 已等待秒数 + “离开也会继续”的后台化安抚。 */
@Composable
private fun GeneratingOverlayV2(startMillis: Long, drawing: Boolean) {
    val colors = NnTheme.colors
    // Read once at first composition and not reset when startMillis changes. It is only refreshed
    // by the ticking loop below.
    var now by remember { mutableStateOf(System.currentTimeMillis()) }
    // 每秒走动计时（只驱动遮罩文字的 tnum 数字，不影响 surface 其余区域）。
    LaunchedEffect(startMillis) {
        // Runs until the overlay leaves composition or startMillis changes. Either one cancels the
        // effect at delay, and a new startMillis restarts the loop.
        while (true) {
            delay(1_000)
            now = System.currentTimeMillis()
        }
    }
    // Integer division floors, so 2,500 ms reads as 2 s. The clamp keeps the count at 0 when now
    // trails startMillis, for example after a new start before the next tick or a backwards
    // wall-clock change.
    val elapsed = ((now - startMillis) / 1_000).coerceAtLeast(0)
    val shape = RoundedCornerShape(nnRadius.lg)
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.canvas.copy(alpha = 0.6f)),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier
                .nnElevation1(shape)
                .clip(shape)
                .background(colors.raised)
                .padding(nnSpace.section),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(nnSpace.related),
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(22.dp),
                color = colors.ink2,
                strokeWidth = 2.dp,
            )
            // Both strings take elapsed as their format argument. drawing only selects which one
            // is shown.
            Text(
                text = if (drawing) stringResource(R.string.studio_drawing, elapsed) else stringResource(R.string.studio_generating, elapsed),
                color = colors.ink1,
                style = nnType.body.tnum,
            )
            Text(
                text = stringResource(R.string.studio_leave_hint),
                color = colors.ink3,
                style = nnType.bodySm,
            )
        }
    }
}
