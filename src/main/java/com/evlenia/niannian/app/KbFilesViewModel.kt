package com.evlenia.niannian.app

import android.app.Application
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.evlenia.niannian.platform.CoreProvider
import com.talsania.core.ChatCore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/** 来源标签：对话上传 / 文件夹同步 / 分享接收。 */
private val SOURCE_TAGS = setOf("chat-upload", "folder-sync", "share-in")

/** 相关文件取几条。 */
private const val RELATED_K = 5L

/** 所有资料库的文件。 */
private fun allKbFiles(core: ChatCore): List<UiKbFile> =
    core.listKbs().flatMap { core.listKbFiles(it.id) }.map { it.toUi() }

/**
 * 知识文件分页：已索引（ready）与其余（待索引）文件各一条 PagingData 流，取自 core 的各资料库。
 * Built by the plain viewModel() from the Application (no Hilt).
 */
class KbFilesViewModel(app: Application) : AndroidViewModel(app) {
    private val core = CoreProvider.get(app)

    val indexedPage: Flow<PagingData<UiKbFile>> = page { it.indexStatus == "ready" }
    val unindexedPage: Flow<PagingData<UiKbFile>> = page { it.indexStatus != "ready" }

    /** 与 [fileId] 相关的文件；取不到时为空。 */
    fun related(fileId: Long): List<UiKbFile> =
        runCatching { core.relatedKbFiles(fileId, RELATED_K) }.getOrDefault(emptyList()).map { it.toUi() }

    private fun page(keep: (UiKbFile) -> Boolean): Flow<PagingData<UiKbFile>> =
        flow { emit(PagingData.from(allKbFiles(core).filter(keep))) }.flowOn(Dispatchers.IO).cachedIn(viewModelScope)
}

/** 知识文件存储：已索引文件的流；sourceCapsuleId 按文件 id 查它的来源标签。 */
class KbFilesStore(private val core: ChatCore) {
    fun observeIndexed(): Flow<List<UiKbFile>> =
        flow { emit(allKbFiles(core).filter { it.indexStatus == "ready" }) }.flowOn(Dispatchers.IO)

    val sourceCapsuleId = SourceTags()

    inner class SourceTags {
        /** 文件的来源标签，没有时为 null。 */
        fun peek(fileId: Long): String? =
            runCatching { core.kbFileTags(fileId) }.getOrNull()?.firstOrNull { it in SOURCE_TAGS }
    }
}

/** 当前的 [KbFilesStore]（app 的 core 上），用法同 CompositionLocal 的 current。 */
object LocalKbFilesStore {
    val current: KbFilesStore
        @Composable get() {
            val app = LocalContext.current.applicationContext
            return remember(app) { KbFilesStore(CoreProvider.get(app)) }
        }
}
