package com.evlenia.niannian.app

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.evlenia.niannian.app.ui.NnTag
import com.evlenia.niannian.app.ui.NnTagTone
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnRadius
import com.evlenia.niannian.app.ui.theme.nnSize
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

/** 知识文件行: 图片文件左侧显示缩略图; 类别单行显示。 */
@Composable
fun KbFileRowV2(file: UiKbFile, progress: UiKbProgress?, onClick: () -> Unit) {
    val colors = NnTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = nnSize.rowDouble)
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(nnSpace.group),
    ) {
        if (file.mime.startsWith("image/")) {
            val context = LocalContext.current
            // Keyed on the uri, so decoding runs again only when the file changes, not on every
            // recomposition. A null result shows no thumbnail, and the text column takes the
            // space.
            val thumb = remember(file.uri) { decodeImageAny(context, file.uri, 256)?.asImageBitmap() }
            thumb?.let {
                Image(
                    bitmap = it, contentDescription = file.displayName,
                    modifier = Modifier
                        .size(nnSize.controlMd)
                        .clip(RoundedCornerShape(nnRadius.sm)),
                    contentScale = ContentScale.Crop,
                )
            }
        }
        Column(
            modifier = Modifier.weight(1f).padding(vertical = nnSpace.group),
            verticalArrangement = Arrangement.spacedBy(nnSpace.tight),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(nnSpace.inline),
            ) {
                // weight(1f, fill = false) lets a long name shrink so the tag stays visible. A
                // short name keeps the tag right beside it instead of pushing it to the far edge.
                Text(
                    file.displayName,
                    style = nnType.body,
                    color = colors.ink1,
                    maxLines = 2,
                    modifier = Modifier.weight(1f, fill = false),
                )
                // At most one source tag is shown. Chat upload wins over folder sync, and folder
                // sync wins over share-in.
                val tag = when {
                    file.isChatUpload -> R.string.kb_tag_chat
                    file.isFolderSync -> R.string.kb_tag_folder
                    file.isShareIn -> R.string.kb_tag_share
                    else -> null
                }
                tag?.let { NnTag(stringResource(it)) }
            }
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(nnSpace.inline),
            ) {
                // Progress with total > 0 takes precedence over the stored index status, so a file
                // being reprocessed never shows green or red. A total of 0 counts as no progress.
                // hasNoText is checked before "ready" and "failed" and also stays neutral.
                val statusTone = when {
                    progress != null && progress.total > 0 -> NnTagTone.Neutral
                    file.hasNoText -> NnTagTone.Neutral
                    file.indexStatus == "ready" -> NnTagTone.Success
                    file.indexStatus == "failed" -> NnTagTone.Danger
                    else -> NnTagTone.Neutral
                }
                NnTag(statusLabel(file, progress), tone = statusTone)
                // Null or blank categories are skipped entirely, so no empty text slot is laid
                // out.
                file.category?.takeIf { it.isNotBlank() }?.let {
                    Text(
                        it, style = nnType.caption, color = colors.ink3,
                        maxLines = 1,
                    )
                }
            }
            file.summary?.takeIf { it.isNotBlank() }?.let {
                Text(
                    it, style = nnType.caption, color = colors.ink3,
                    maxLines = 2, overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
