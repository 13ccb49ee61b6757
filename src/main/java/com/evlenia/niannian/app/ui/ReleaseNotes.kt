/*
 * Renders release notes as a Compose column: one block per version group, each split into kind
 * sections in a fixed order, and each section listing bullet-prefixed lines. The fixed order
 * decides which kinds are shown and in what sequence. The order in the input list decides the
 * order of lines within a section. When the list is empty, the composable emits either the
 * optional empty text or nothing at all.
 */
package com.evlenia.niannian.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow

import com.talsania.core.NoteKind
import com.talsania.core.VersionNoteGroup
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

// 更新说明列表。版本分组仅靠间距区分；版本名用 titleCard，
// 正文=ink1、类别标签与项目符号=ink3。本组件不渲染日期。

// 固定展示顺序。
private val KIND_ORDER = listOf(
    NoteKind.FEATURE,
    NoteKind.IMPROVE,
    NoteKind.FIX,
    NoteKind.OTHER,
)

/**
 * 渲染 [versions]：每版一组「版本 → 类别标签 → 条目」。[showVersionNames]
 * 为真时在每版前显示版本名（默认多版本时显示）。条目以「·」为项目符号。
 * [versions] 为空且 [emptyText] 不为空白时显示 [emptyText]。
 */
@Composable
fun ReleaseNotesList(
    versions: List<VersionNoteGroup>,
    emptyText: String = "",
    showVersionNames: Boolean = versions.size > 1,
    modifier: Modifier = Modifier,
) {
    val colors = NnTheme.colors
    // The early return means no Column is composed here, so the caller's modifier goes straight to
    // the empty-text Text instead.
    if (versions.isEmpty()) {
        if (emptyText.isNotBlank()) {
            Text(
                text = emptyText,
                color = colors.ink1,
                style = nnType.body,
                modifier = modifier,
            )
        }
        return
    }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // showVersionNames defaults to versions.size > 1, so a single group renders only its
        // sections.
        versions.forEachIndexed { index, group ->
            if (index > 0) {
                Spacer(Modifier.size(nnSpace.block))
            }
            if (showVersionNames) {
                // 版本名单行显示，超长省略。
                Text(
                    text = group.versionName,
                    color = colors.ink1,
                    style = nnType.titleCard,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Spacer(Modifier.size(nnSpace.s2))
            }
            KIND_ORDER.forEach { kind ->
                val lines = group.lines.filter { it.kind == kind }
                // Skipping empty kinds prevents a label from appearing with no items under it.
                if (lines.isEmpty()) return@forEach
                // OTHER maps to null, so its lines follow directly with neither a label nor the
                // related spacer.
                kindLabel(kind)?.let { sectionLabel ->
                    Spacer(Modifier.size(nnSpace.related))
                    Text(
                        text = stringResource(sectionLabel),
                        color = colors.ink3,
                        style = nnType.label,
                    )
                }
                // In a Row, the last Text is measured in the width left after the bullet and
                // spacer, so wrapped text stays indented past the bullet.
                lines.forEach { line ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.Top,
                    ) {
                        Text(
                            text = "\u00b7",
                            color = NnTheme.colors.ink3,
                            style = nnType.body,
                        )
                        Spacer(Modifier.size(nnSpace.s3))
                        Text(
                            text = line.text,
                            color = colors.ink1,
                            style = nnType.body,
                        )
                    }
                }
            }
        }
    }
}

/** 类别标签文案；OTHER 无标签。 */
private fun kindLabel(kind: NoteKind): Int? = when (kind) {
    NoteKind.FEATURE -> R.string.update_kind_feature
    NoteKind.IMPROVE -> R.string.update_kind_improve
    NoteKind.FIX -> R.string.update_kind_fix
    NoteKind.OTHER -> null
}
