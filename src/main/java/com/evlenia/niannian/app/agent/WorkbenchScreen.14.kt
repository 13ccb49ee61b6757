package com.evlenia.niannian.app.agent

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.kbAccepts
import com.evlenia.niannian.app.ui.getTnum
import com.evlenia.niannian.app.ui.nnCardSurface
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType
import java.io.File

// File-changes card: one line per changed file with its actions, and, when stats are
// shown, the +/- line counts and the diff of each file.
@Composable
private fun FileChangesCardV2(changes: AgentCard.FileChanges, showStats: Boolean,
                                 onCardClick: () -> Unit,
                                 retrievingPaths: Set<String>, localPaths: Map<String, String>,
                                 onRetrieve: (String) -> Unit, onOpen: (String) -> Unit,
                                 onShare: (String) -> Unit, onSaveToKb: (String) -> Unit) {
    val colors = NnTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .nnCardSurface()
            .clickable(onClick = onCardClick)
            .padding(NnComponent.Card.padding),
        verticalArrangement = Arrangement.spacedBy(nnSpace.tight),
    ) {
        // The count header only appears for two or more files, because a single change is already
        // named by its own line.
        if (changes.changes.size > 1) {
            Text(
                stringResource(R.string.workbench_files_n, changes.changes.size),
                style = nnType.caption.getTnum(),
                color = colors.ink3,
            )
        }
        // Both maps and all callbacks are keyed by ch.path; ch.name is only used for display.
        changes.changes.forEach { ch ->
            Text(
                stringResource(
                    when (ch.kind) {
                        "add" -> R.string.workbench_file_added
                        "delete" -> R.string.workbench_file_deleted
                        else -> R.string.workbench_file_updated
                    }, ch.name
                ),
                style = nnType.bodySm,
                color = colors.ink1,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // 删除改动无文件可取，不出文件动作。
            if (ch.kind != "delete") {
                // 文件动作贴左缘：用负 offset 横向抵消按钮内边距，让动作框左缘与标题左对齐。
                val local = localPaths[ch.path]
                Row(
                    modifier = Modifier.offset(x = -NnComponent.Button.paddingSm),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    when {
                        // Retrieval in progress wins over everything else, so a path already in
                        // localPaths still shows only the retrieving status until it leaves
                        // retrievingPaths.
                        ch.path in retrievingPaths ->
                            Text(
                                stringResource(R.string.workbench_retrieving),
                                style = nnType.caption,
                                color = colors.ink3,
                                modifier = Modifier.padding(horizontal = NnComponent.Button.paddingSm),
                            )
                        // No local path means the file has not been retrieved, so retrieving is
                        // the only action offered.
                        local == null ->
                            FileActionV2(stringResource(R.string.workbench_retrieve)) {
                                onRetrieve(ch.path) }
                        else -> {
                            FileActionV2(stringResource(R.string.workbench_open_file)) {
                                onOpen(ch.path) }
                            FileActionV2(stringResource(R.string.workbench_share_file)) {
                                onShare(ch.path) }
                            // 知识库收录：按文件名与 MIME 决定是否给动作。
                            val fname = File(local).name
                            // The knowledge-base check uses the retrieved local file's name and
                            // guessed MIME type, not ch.name, so the action can only appear once a
                            // local copy exists.
                            if (kbAccepts(fname, guessMime(local))) {
                                FileActionV2(stringResource(R.string.workbench_save_kb)) {
                                    onSaveToKb(ch.path) }
                            }
                        }
                    }
                }
            }
            if (showStats) {
                Row(horizontalArrangement = Arrangement.spacedBy(nnSpace.inline)) {
                    Text("+${ch.add}", style = nnType.caption.getTnum(), color = colors.successFg)
                    // This is the minus sign character, not an ASCII hyphen; keep it when editing
                    // the label.
                    Text("−${ch.del}", style = nnType.caption.getTnum(), color = colors.dangerFg)
                }
                // Trailing newlines are trimmed so the code block does not end in blank lines. An
                // empty diff gets no block, while the +/- counts still show.
                if (ch.diff.isNotEmpty()) CodeBlockV2(ch.diff.trimEnd('\n'), colors.ink2)
            }
        }
    }
}
