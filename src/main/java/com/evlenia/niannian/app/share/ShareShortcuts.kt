/*
 * Publishes launcher shortcuts for up to four knowledge bases. Each one opens KbShareActivity with
 * ACTION_SEND and the knowledge base id as an extra, and kbIdFromShortcut maps a shortcut id back
 * to that number. Ids are "kb-" plus the id, so both functions must keep the same prefix. Every
 * failure inside publish is swallowed.
 */
package com.evlenia.niannian.app.share

import android.content.Context
import android.content.Intent
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.evlenia.niannian.app.R

/**
 * 把"分享到 <知识库>"动态快捷方式发布到启动器长按菜单，最多 [MAX] 个。
 *
 * 所有异常吞掉——快捷方式发布失败不影响主业务。
 */
object ShareShortcuts {

    /** 启动器长按最多露出的分享快捷方式数量。 */
    private const val MAX = 4

    /** 快捷方式 id 前缀；与 [kbIdFromShortcut] 对称。 */
    private const val ID_PREFIX = "kb-"

    /** 自定义 category：分享目标无法预知 MIME，用固定 category 声明可接收。 */
    private const val CATEGORY = "com.evlenia.niannian.app.category.KB_SHARE"

    /**
     * 把知识库发布为动态快捷方式，只取前 [MAX] 个。
     * [kbs] 传空则清空全部动态快捷方式。
     */
    fun publish(context: Context, kbs: List<Pair<Long, String>>) {
        runCatching {
            val app = context.applicationContext
            if (kbs.isEmpty()) {
                // Clears every dynamic shortcut of the app, not only the ones this object created.
                ShortcutManagerCompat.removeAllDynamicShortcuts(app)
                return@runCatching
            }
            val icon = IconCompat.createWithResource(app, R.mipmap.ic_launcher)
            // Takes the first four entries in list order; setDynamicShortcuts then replaces the
            // whole earlier set, so entries that were dropped disappear.
            val infos = kbs.take(MAX).map { (id, name) ->
                ShortcutInfoCompat.Builder(app, "$ID_PREFIX$id")
                    .setShortLabel(name)
                    .setLongLabel(app.getString(R.string.share_shortcut_long_label, name))
                    .setIcon(icon)
                    .setCategories(setOf(CATEGORY))
                    .setLongLived(true)
                    .setIntent(
                        Intent(app, KbShareActivity::class.java)
                            .setAction(Intent.ACTION_SEND)
                            .putExtra("com.evlenia.niannian.app.extra.KB_ID", id),
                    )
                    .build()
            }
            ShortcutManagerCompat.setDynamicShortcuts(app, infos)
        }
    }

    /** 从快捷方式 id 反解 kb_id；非分享快捷方式返回 null。 */
    fun kbIdFromShortcut(shortcutId: String?): Long? =
        shortcutId?.removePrefix(ID_PREFIX)?.toLongOrNull()?.takeIf {
            // "kb-42" gives 42, while a bare "42" parses after removePrefix but fails this check
            // and gives null.
            shortcutId.startsWith(ID_PREFIX)
        }
}
