package com.evlenia.niannian.app.agent

import android.text.format.Formatter
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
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
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.evlenia.niannian.app.AttachFileState
import com.evlenia.niannian.app.AttachPanel
import com.evlenia.niannian.app.AttachToggleButton
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.NnButtonSize
import com.evlenia.niannian.app.ui.NnButtonVariant
import com.evlenia.niannian.app.ui.NnIconButton
import com.evlenia.niannian.app.ui.nnComposerCard
import com.evlenia.niannian.app.ui.tnum
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnLine
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSize
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

// Chat input area: attachment chips, text field, attach panel and send or interrupt button.
@Composable
private fun InputRowV2(
    input: String,
    onValueChange: (String) -> Unit,
    running: Boolean,
    files: List<HandoffFile>,
    delivering: Boolean,
    attachOpen: Boolean,
    onAttachPanelOpenChange: (Boolean) -> Unit,
    canAttach: Boolean,
    onPickDocument: () -> Unit,
    onPickCamera: () -> Unit,
    onPickAlbum: () -> Unit,
    onRemoveFile: (HandoffFile) -> Unit,
    onSend: () -> Unit,
    onInterrupt: () -> Unit
) {
    val colors = NnTheme.colors
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // Opening the panel first drops focus and hides the keyboard. Otherwise the field stays
    // focused and both the keyboard and the panel are on screen. Closing leaves focus alone.
    val togglePanel = { next: Boolean ->
        if (next) {
            focusManager.clearFocus()
            keyboardController?.hide()
        }
        onAttachPanelOpenChange(next)
    }
    // This is only active while the panel is open, so Back closes the panel first instead of being
    // handled further up.
    BackHandler(enabled = attachOpen) { onAttachPanelOpenChange(false) }
    // Keyed on delivering, so it runs again each time delivering changes. The panel is closed as
    // soon as a delivery starts. The toggle below is disabled for the same period, so it cannot be
    // reopened meanwhile.
    LaunchedEffect(delivering) {
        if (delivering) onAttachPanelOpenChange(false)
    }
    // This only drives the card's focused styling. It is updated from onFocusChanged on the text
    // field.
    var inputFocused by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = nnSpace.insetPage, vertical = nnSpace.related)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .nnComposerCard(isFocused = inputFocused)
        ) {
            // The chip row exists only when there is something to show. With no files and no
            // delivery, the card starts directly with the text field.
            if (files.isNotEmpty() || delivering) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                        .padding(
                            start = NnComponent.Composer.paddingX,
                            top = NnComponent.Composer.paddingY,
                            end = NnComponent.Composer.paddingX
                        ),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(nnSpace.tight)
                ) {
                    if (delivering) {
                        Text(
                            text = stringResource(R.string.workbench_delivering),
                            style = nnType.caption,
                            color = colors.ink3
                        )
                    }
                    // Each chip is keyed by iteration order only. onRemoveFile receives the
                    // HandoffFile instance itself, not an index.
                    files.forEach { file ->
                        Row(
                            modifier = Modifier
                                .heightIn(min = NnComponent.Bubble.fileTagHeight)
                                .clip(RoundedCornerShape(NnComponent.Bubble.fileTagRadius))
                                .background(colors.sheet)
                                .border(
                                    width = NnLine.border,
                                    color = colors.lineDivider,
                                    shape = RoundedCornerShape(NnComponent.Bubble.fileTagRadius)
                                )
                                .padding(start = nnSpace.related),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The width cap with a one-line ellipsis keeps a long file name from
                            // pushing the remove button out of the chip. The size uses the
                            // platform's short form, for example 1536000 bytes shows as roughly
                            // "1.5 MB".
                            Text(
                                text = "${file.name} · ${Formatter.formatShortFileSize(context, file.sizeBytes)}",
                                style = nnType.caption.tnum,
                                color = colors.ink2,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.widthIn(max = 220.dp)
                            )
                            // The button is sized to the chip's minimum height so the tap target
                            // fills the chip vertically.
                            NnIconButton(
                                onClick = { onRemoveFile(file) },
                                contentDescription = stringResource(R.string.cancel),
                                size = NnComponent.Bubble.fileTagHeight
                            ) {
                                Icon(
                                    painter = painterResource(R.drawable.ic_close),
                                    contentDescription = null,
                                    modifier = Modifier.size(nnSize.iconSm),
                                    tint = colors.ink3
                                )
                            }
                        }
                    }
                }
            }
            BasicTextField(
                value = input,
                onValueChange = onValueChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .onFocusChanged { focusState ->
                        // 主输入获焦时收拢 attach panel —— 让键盘/panel 二选其一
                        if (focusState.isFocused) onAttachPanelOpenChange(false)
                        // This is set after any panel close, on both gaining and losing focus.
                        inputFocused = focusState.isFocused
                    },
                maxLines = 5,
                textStyle = nnType.body.copy(
                    color = colors.ink1,
                    fontSize = NnComponent.Composer.inputSize,
                    lineHeight = NnComponent.Composer.inputLineHeight
                ),
                cursorBrush = SolidColor(colors.ink1),
                decorationBox = { innerTextField ->
                    Box(
                        modifier = Modifier.padding(
                            start = NnComponent.Composer.paddingX,
                            end = NnComponent.Composer.paddingX,
                            top = NnComponent.Composer.paddingY,
                            bottom = nnSpace.tight
                        ),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        // The hint checks for an empty string, not a blank one. Whitespace-only
                        // input hides the hint, yet the send branch below still treats it as
                        // blank.
                        if (input.isEmpty()) {
                            Text(
                                text = stringResource(R.string.workbench_input_hint),
                                style = nnType.body.copy(
                                    fontSize = NnComponent.Composer.inputSize,
                                    lineHeight = NnComponent.Composer.inputLineHeight
                                ),
                                color = colors.ink3
                            )
                        }
                        // This is drawn after the hint, so in the Box the typed text and cursor
                        // sit on top of the hint.
                        innerTextField()
                    }
                }
            )
            // 底部工具栏：[+ 附件触发]（左）... [发送 sm]（右）
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = NnComponent.Composer.toolRow)
                    .padding(start = nnSpace.tight, end = nnSpace.related, bottom = nnSpace.related),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(nnSpace.tight)
            ) {
                // The toggle flips from the current attachOpen. Opening goes through togglePanel
                // so focus and keyboard are cleared.
                AttachToggleButton(
                    attachOpen = attachOpen,
                    onToggle = {
                        togglePanel(!attachOpen)
                    },
                    enabled = !delivering
                )
                Spacer(Modifier.weight(1f))
                // 发送/中断双分叉：输入框有内容 → [发送] 主按钮（delivering 期 disabled）；
                // 输入框空且 AI 正跑 → [中断] 次按钮；
                // 输入框空且 AI 不跑 → [发送] 主按钮（disabled）。
                when {
                    // Branch order matters. Non-blank input wins over running, so typing while the
                    // AI runs replaces Interrupt with Send. Clearing the input brings Interrupt
                    // back.
                    input.isNotBlank() -> NnButton(
                        text = stringResource(R.string.workbench_send),
                        onClick = onSend,
                        variant = NnButtonVariant.Primary,
                        size = NnButtonSize.Sm,
                        // delivering 期 disabled
                        enabled = !delivering
                    )
                    // This is reached only with blank input. Interrupt stays enabled even while
                    // delivering.
                    running -> NnButton(
                        text = stringResource(R.string.workbench_interrupt),
                        onClick = onInterrupt,
                        variant = NnButtonVariant.Secondary,
                        size = NnButtonSize.Sm
                    )
                    else -> NnButton(
                        text = stringResource(R.string.workbench_send),
                        onClick = onSend,
                        variant = NnButtonVariant.Primary,
                        size = NnButtonSize.Sm,
                        enabled = false
                    )
                }
            }
        }
        // AttachPanel 在原位渲染（非 Modal/Dialog）—— 键盘与 panel 互斥：
        // panel 打开前 onToggle 已 clearFocus + hide
        val fileState = AttachFileState.ENABLED
        // Every pick closes the panel before starting its picker, so the panel is already
        // collapsed when the picker returns. pickEnabled comes from canAttach, separately from the
        // toggle's delivering check.
        AttachPanel(
            open = attachOpen,
            pickEnabled = canAttach,
            fileState = fileState,
            onPickAlbum = { onAttachPanelOpenChange(false); onPickAlbum() },
            onPickCamera = { onAttachPanelOpenChange(false); onPickCamera() },
            onPickDocument = { onAttachPanelOpenChange(false); onPickDocument() },
            onPickFilePath = {}
        )
    }
}
