package com.evlenia.niannian.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle

import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnLine
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnRadius
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

/** markdown 的一块：围栏代码、标题、引用，或普通段落（列表项已换成带符号的行）。 */
private sealed interface MdBlock {
    class Code(val text: String) : MdBlock
    class Heading(val level: Int, val text: String) : MdBlock
    class Quote(val text: String) : MdBlock
    class Para(val text: String) : MdBlock
}

private val HEADING = Regex("^(#{1,6})\\s+(.*)$")
private val BULLET = Regex("^\\s*[-*+]\\s+(.*)$")
private val ORDERED = Regex("^\\s*(\\d+)[.)]\\s+(.*)$")
/** 行内：**粗** / __粗__、`代码`、[文字](目标)、*斜* / _斜_。 */
private val INLINE = Regex("""\*\*(.+?)\*\*|__(.+?)__|`([^`]+)`|\[([^\]]+)]\(([^)]*)\)|\*([^*\s][^*]*?)\*|(?<!\w)_([^_\s][^_]*?)_(?!\w)""")
/** 交给系统打开的网页 / 邮件链接；其余目标当作文件链接。 */
private val WEB = Regex("^(https?|mailto):", RegexOption.IGNORE_CASE)

/**
 * 轻量 markdown 文本：段落、标题、列表、引用、围栏代码与行内粗体 / 斜体 / 代码 / 链接。
 * 网页链接由系统打开，其余链接目标原样交给 [onFileLink]。块间距为 [NnComponent.Answer.paragraphGap]。
 */
@Composable
fun MarkdownText(
    text: String,
    modifier: Modifier = Modifier,
    onFileLink: (String) -> Unit = {},
    style: TextStyle = nnType.reading,
    color: Color = NnTheme.colors.ink1,
) {
    val colors = NnTheme.colors
    val blocks = remember(text) { parseBlocks(text) }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(NnComponent.Answer.paragraphGap)) {
        blocks.forEach { block ->
            when (block) {
                // Long code lines scroll sideways instead of wrapping.
                is MdBlock.Code -> Text(
                    block.text,
                    style = nnType.code,
                    color = color,
                    softWrap = false,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colors.sunken, RoundedCornerShape(nnRadius.sm))
                        .horizontalScroll(rememberScrollState())
                        .padding(nnSpace.group),
                )
                is MdBlock.Heading -> MdLine(
                    block.text, if (block.level == 1) nnType.titleSection else nnType.titleCard, color, onFileLink,
                )
                is MdBlock.Quote -> NnNote(seed = false) { MdLine(block.text, style, colors.ink2, onFileLink) }
                is MdBlock.Para -> MdLine(block.text, style, color, onFileLink)
            }
        }
    }
}

/** 一块行内文本；链接下方画一条偏移 [NnComponent.Answer.linkOffset]、半透明的细线。 */
@Composable
private fun MdLine(src: String, style: TextStyle, color: Color, onFileLink: (String) -> Unit) {
    val codeBg = NnTheme.colors.sunken
    val text = remember(src, codeBg, onFileLink) { inline(src, codeBg, onFileLink) }
    var layout by remember { mutableStateOf<TextLayoutResult?>(null) }
    Text(
        text,
        style = style,
        color = color,
        onTextLayout = { layout = it },
        modifier = Modifier.drawBehind {
            val l = layout ?: return@drawBehind
            val y0 = NnComponent.Answer.linkOffset.toPx()
            text.getLinkAnnotations(0, text.length).forEach { link ->
                if (link.end <= link.start) return@forEach
                // One stroke per visual line the link covers.
                for (line in l.getLineForOffset(link.start)..l.getLineForOffset(link.end - 1)) {
                    val s = maxOf(link.start, l.getLineStart(line))
                    val e = minOf(link.end, l.getLineEnd(line, visibleEnd = true))
                    if (e <= s) continue
                    val y = l.getLineBaseline(line) + y0
                    drawLine(
                        color.copy(alpha = NnComponent.Answer.linkUnderlineAlpha),
                        Offset(l.getBoundingBox(s).left, y),
                        Offset(l.getBoundingBox(e - 1).right, y),
                        strokeWidth = NnLine.border.toPx(),
                    )
                }
            }
        },
    )
}

private fun parseBlocks(src: String): List<MdBlock> {
    val out = ArrayList<MdBlock>()
    val para = ArrayList<String>()
    var quote = false
    fun flush() {
        if (para.isNotEmpty()) {
            val joined = para.joinToString("\n")
            out += if (quote) MdBlock.Quote(joined) else MdBlock.Para(joined)
        }
        para.clear()
    }
    val lines = src.replace("\r\n", "\n").lines()
    var i = 0
    while (i < lines.size) {
        val line = lines[i]
        val t = line.trim()
        val heading = HEADING.matchEntire(t)
        when {
            t.startsWith("```") -> {
                flush()
                val code = ArrayList<String>()
                i++
                // An unclosed fence runs to the end of the text.
                while (i < lines.size && !lines[i].trim().startsWith("```")) code += lines[i++]
                out += MdBlock.Code(code.joinToString("\n"))
            }
            t.isEmpty() -> flush()
            heading != null -> {
                flush()
                out += MdBlock.Heading(heading.groupValues[1].length, heading.groupValues[2])
            }
            else -> {
                val isQuote = t.startsWith(">")
                if (isQuote != quote) {
                    flush()
                    quote = isQuote
                }
                val body = if (isQuote) t.removePrefix(">").trimStart() else line
                para += BULLET.matchEntire(body)?.let { "• " + it.groupValues[1] }
                    ?: ORDERED.matchEntire(body)?.let { "${it.groupValues[1]}. ${it.groupValues[2]}" }
                    ?: body.trim()
            }
        }
        i++
    }
    flush()
    return out
}

/** 链接目标：`<…>` 包住的原样保留（由接收方拆包），否则去掉空格后的标题。 */
private fun linkTarget(raw: String): String {
    val t = raw.trim()
    return if (t.startsWith("<")) t else t.substringBefore(' ')
}

private fun inline(src: String, codeBg: Color, onLink: (String) -> Unit): AnnotatedString = buildAnnotatedString {
    var at = 0
    for (m in INLINE.findAll(src)) {
        append(src, at, m.range.first)
        val g = m.groupValues
        when {
            g[1].isNotEmpty() || g[2].isNotEmpty() ->
                withStyle(SpanStyle(fontWeight = FontWeight.SemiBold)) { append(g[1].ifEmpty { g[2] }) }
            g[3].isNotEmpty() ->
                withStyle(SpanStyle(fontFamily = FontFamily.Monospace, background = codeBg)) { append(g[3]) }
            g[4].isNotEmpty() -> {
                val target = linkTarget(g[5])
                val link = if (WEB.containsMatchIn(target)) LinkAnnotation.Url(target)
                    else LinkAnnotation.Clickable(target) { onLink(target) }
                withLink(link) { append(g[4]) }
            }
            else -> withStyle(SpanStyle(fontStyle = FontStyle.Italic)) { append(g[6].ifEmpty { g[7] }) }
        }
        at = m.range.last + 1
    }
    append(src, at, src.length)
}
