/*
 * Draws the model card at one list position. It reads the card's download progress, active flag
 * and loading flag from the current UI state and connects the card's buttons to the view model.
 */
package com.evlenia.niannian.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

// 模型列表中下标为 index 的一张模型卡片
@Composable
fun LazyItemScope.ModelItemContent(
    items: List<UiModel>,
    requestDownload: (String) -> Unit,
    vm: ChatViewModel,
    state: State<UiState>,
    confirmDeleteId: MutableState<String?>,
    index: Int,
) {
    val item = items[index]
    val st = state.value.downloadStats[item.id]  // 每卡片在自己作用域订阅 → 仅本模型随进度重组
    // 该模型是当前 LLM 模型或当前 ASR 模型时即视为已启用
    val active = item.id == state.value.activeModelId ||
        item.id == state.value.activeAsrModelId
    val isLoading = state.value.loadingModelId == item.id
    // Callbacks are remembered per item, so the card gets the same lambdas when it recomposes as
    // progress changes.
    val download = remember(requestDownload, item) { { requestDownload(item.id) } }
    val cancel = remember(vm, item) { { vm.cancelDownload(item.id) } }
    val use = remember(vm, item) { { vm.useModel(item.id) } }
    // Delete does not remove the model here; it only stores the item id in confirmDeleteId.
    val requestDelete = remember(item) { { confirmDeleteId.value = item.id } }
    ModelCard(item, st, active, isLoading, download, cancel, use, requestDelete)
}
