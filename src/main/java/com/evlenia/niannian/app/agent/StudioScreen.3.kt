package com.evlenia.niannian.app.agent

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

/**
 * 作品工坊内容：2 列作品网格（加载中/空态）+ 新建、导入相册两颗胶囊按钮 + 错误条 + 新建作品面板。
 * 导入相册用 PhotoPicker（无需 READ_MEDIA_IMAGES），选中后交给 actions.importFromUri。
 */
@Composable
fun StudioWorksContent(state: StudioUiState, actions: StudioActions) {
    val c = NnTheme.colors
    val context = LocalContext.current

    var newOpen by remember { mutableStateOf(false) }
    // 新建面板的预填 prompt（本地态），关闭面板时清空。
    var newPrefill by remember { mutableStateOf("") }
    // state.refill 非空时：预填并打开新建面板，然后通知消费掉。
    LaunchedEffect(state.refill) {
        state.refill?.let { r ->
            newPrefill = r
            newOpen = true
            actions.consumeRefill()
        }
    }

    // 作品列表变化时拉取封面。
    LaunchedEffect(state.works) { actions.fetchCovers() }

    // 请求计数 > 0 时打开新建面板。
    LaunchedEffect(state.newWorkRequest) {
        // The counter skips zero, so entering the screen does not open the panel. Each later
        // increment changes the effect key and opens the panel again, even if it is already
        // closed.
        if (state.newWorkRequest > 0) newOpen = true
    }

    // The picker gives a null uri when the user backs out, so nothing is imported then.
    val importLauncher = rememberLauncherForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia(),
    ) { uri ->
        if (uri != null) actions.importFromUri(context, uri)
    }

    Column(
        modifier = Modifier
            .fillMaxSize(),
    ) {
        // 胶囊行：新建 + 导入(相册)。
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = nnSpace.s8, vertical = nnSpace.s4),
            horizontalArrangement = Arrangement.spacedBy(nnSpace.s4),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            StudioPill(stringResource(R.string.studio_new), true) { newOpen = true }
            StudioPill(stringResource(R.string.studio_import), false) {
                // ImageOnly limits the picker to images.
                importLauncher.launch(
                    androidx.activity.result.PickVisualMediaRequest(
                        androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.ImageOnly,
                    ),
                )
            }
        }

        val list = state.works
        when {
            // Null means the works are not loaded yet, which is kept apart from an empty list.
            list == null -> {
                Text(
                    "…",
                    color = c.ink3,
                    style = nnType.body,
                    modifier = Modifier.padding(nnSpace.s8),
                )
            }

            list.isEmpty() -> {
                Text(
                    stringResource(R.string.studio_empty),
                    color = c.ink3,
                    style = nnType.body,
                    modifier = Modifier.padding(nnSpace.s8),
                )
            }

            else -> {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    contentPadding = androidx.compose.foundation.layout.PaddingValues(nnSpace.s8),
                    verticalArrangement = Arrangement.spacedBy(nnSpace.s6),
                    horizontalArrangement = Arrangement.spacedBy(nnSpace.s6),
                ) {
                    // Keying items by workId keeps each cell's state with its work when the list
                    // reorders. Duplicate workIds would make the lazy grid throw.
                    items(list.size, key = { list[it].workId }) { idx ->
                        StudioWorksItem(list[idx], state, actions)
                    }
                }
            }
        }

        state.error?.let { err ->
            ErrorBar(err) { actions.clearError() }
        }
    }

    // 新建作品面板：关闭时清空预填。
    if (newOpen) {
        NewWorkSheet(
            newPrefill,
            { newOpen = false; newPrefill = "" },
            { prompt, size, count ->
                newOpen = false
                // The prefill is cleared on submit as well as on dismiss, so the next manual open
                // starts blank.
                newPrefill = ""
                actions.generateWork(prompt, size, count)
            },
        )
    }

}
