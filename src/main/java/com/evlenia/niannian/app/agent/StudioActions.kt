package com.evlenia.niannian.app.agent

import android.content.Context
import android.net.Uri

/**
 * 工坊的动作集合。
 */
class StudioActions(
  val consumeRefill: () -> Unit,
  val fetchCovers: () -> Unit,
  /** 从 Uri 导入图片。 */
  val importFromUri: (Context, Uri) -> Unit,
  /** 进作品。 */
  val openWork: (workId: String) -> Unit,
  val clearError: () -> Unit,
  val draw: (instruction: String, size: String?, candidates: Int) -> Unit,
  /** 在当前作品里按提示词生成。 */
  val generate: (parentId: String?, prompt: String) -> Unit,
  /** 回到作品列表。 */
  val backToList: () -> Unit,
  /** 删作品。 */
  val deleteWork: (workId: String) -> Unit,
  val select: (id: String) -> Unit,
  /** 重画。 */
  val retry: (id: String, instruction: String?) -> Unit,
  /** 把一条在途的 pending 终结掉。 */
  val dismissPending: (clientId: String) -> Unit,
  /** 在某一版上按笔画和指令续改。 */
  val sendEdit: (parent: VersionItem, strokes: List<Stroke>, instruction: String) -> Unit,
)
