/*
 * Converts raw SpreadsheetML XML text to plain strings with regular expressions rather than an XML
 * parser. A caller first turns sharedStrings.xml into a string list and styles.xml into date and
 * percent style index sets, then passes them to sheetXmlToTsv for each sheet. Each cell is handled
 * by its type first and its style second, then goes through serialToDate, toPercent or trimNumber.
 * colIndex and parseRef map A1-style references to zero-based columns, both for cell placement and
 * for filling merged ranges.
 */
package com.evlenia.niannian.platform

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * xlsx（SpreadsheetML）解析 —— 纯函数，只处理原始 XML 文本：
 * [parseSharedStrings]（共享字符串）、[parseSheetNames]（工作表名，按定义顺序）、
 * [sheetXmlToTsv]（单表 TSV：行=`\n`、单元格=`\t`）。
 */
object OoxmlParse {

    /** 单表读取行上限。 */
    const val MAX_SHEET_ROWS = 5000

    /** 工作表列数上限（SpreadsheetML 末列 XFD）。 */
    private const val MAX_COLUMNS = 16384

    /** sharedStrings.xml → 有序共享字符串表（`<si>` 按出现顺序，索引即引用下标）。 */
    fun parseSharedStrings(xml: String): List<String> {
        val out = ArrayList<String>()
        val siRe = Regex("<si>(.*?)</si>", RegexOption.DOT_MATCHES_ALL)
        val tRe = Regex("<t\\b[^>]*>(.*?)</t>", RegexOption.DOT_MATCHES_ALL)
        for (si in siRe.findAll(xml)) {
            val body = si.groupValues[1]
            // A rich-text <si> holds several runs, and joining every <t> body rebuilds it, e.g.
            // runs "Ab" and "c" give "Abc"; the \b skips tags such as <tab>.
            val s = tRe.findAll(body).joinToString("") { unescapeXml(it.groupValues[1]) }
            out.add(s)
        }
        return out
    }

    /** workbook.xml → 工作表名（按 `<sheet>` 定义顺序）。 */
    fun parseSheetNames(xml: String): List<String> =
        Regex("<sheet\\b[^>]*\\bname=\"(.*?)\"").findAll(xml)
            .map { unescapeXml(it.groupValues[1]) }.toList()

    /**
     * styles.xml → 哪些 `cellXfs` 样式索引（`s=` 值）表示百分比：内置 9/10 加自定义 % 格式。
     * 自定义格式码含 `%` 即判为百分比。
     */
    fun parsePercentStyleIndexes(xml: String): Set<Int> =
        styleIndexes(xml, { id, pct -> id == 9 || id == 10 || pct.contains(id) }, { it.contains('%') })

    /**
     * styles.xml → 哪些 `cellXfs` 样式索引（`s=` 值）表示日期：内置 14–22 / 45–47 加自定义
     * 日期格式。自定义日期格式用「格式码含日期占位（y 或 d）」判定 —— M/m 单独不足以判日期。
     */
    fun parseDateStyleIndexes(xml: String): Set<Int> =
        styleIndexes(
            xml,
            { id, pct -> (14 <= id && id < 23) || (45 <= id && id < 48) || pct.contains(id) },
            { code ->
                val sans = code.replace(Regex("\\[[^\\]]*]"), "").lowercase()
                // Bracketed sections go first so their letters don't count, e.g. "[Red]0.00" would
                // match on the d in "red" but becomes "0.00", which is not a date.
                sans.any { it == 'y' || it == 'd' }
            },
        )

    /**
     * styles.xml 共性：先按 `codeMatch(formatCode)` 选出匹配的自定义 numFmtId 集合；再取
     * cellXfs 中 numFmtId 满足 `idMatch(id, 自定义集合)` 的各 `<xf>` 的索引。
     */
    private fun styleIndexes(
        xml: String,
        idMatch: (Int, Set<Int>) -> Boolean,
        codeMatch: (String) -> Boolean,
    ): Set<Int> {
        // The format code is taken raw, without unescapeXml, and a match needs numFmtId to come
        // before formatCode inside the tag.
        val customIds = Regex("<numFmt\\b[^>]*numFmtId=\"(\\d+)\"[^>]*formatCode=\"(.*?)\"")
            .findAll(xml)
            .filter { codeMatch(it.groupValues[2]) }
            .map { it.groupValues[1].toInt() }
            .toSet()
        // Matching <cellXfs only, not <cellStyleXfs, keeps the xf index equal to a cell's s=
        // value; if there is no cellXfs block, no style counts.
        val cellXfs = Regex("<cellXfs\\b.*?</cellXfs>", RegexOption.DOT_MATCHES_ALL).find(xml)
            ?.value ?: return emptySet()
        val xfRe = Regex("<xf\\b([^>]*)")
        val fmtRe = Regex("numFmtId=\"(\\d+)\"")
        val out = LinkedHashSet<Int>()
        xfRe.findAll(cellXfs).forEachIndexed { idx, m ->
            val id = fmtRe.find(m.groupValues[1])?.groupValues?.get(1)?.toInt() ?: 0
            if (idMatch(id, customIds)) out.add(idx)
        }
        return out
    }

    /**
     * 单张 sheet XML → TSV。[shared] 为共享字符串表；[dateStyles] 为日期样式索引集合
     * （`s=` 值，见 [parseDateStyleIndexes]）。
     *
     * - `t="s"` 数字→共享串；`t="inlineStr"` 取 `<is><t>`；`t="b"` 0/1→否/是；`t="e"` 或无 `<v>`
     *   为空字串；数值按单元格样式渲染：落在日期样式集合→`<v>` 序列号渲染成 `YYYY-MM-DD`、
     *   落在百分比样式集合（[percentStyles]）→`(×100)%`，否则去冗尾（如 `2e1`→`20`/`0.5`）。
     * - 单元格内 tab→空格、换行→空格。
     * - 单元格按 `r` 属性落列，补齐空列；合并单元格：被合并的空白格填左上值。
     * - 最多读取 [MAX_SHEET_ROWS] 行；无 `r` 的行顺延逻辑行号。
     */
    fun sheetXmlToTsv(
        xml: String,
        shared: List<String>,
        dateStyles: Set<Int>,
        percentStyles: Set<Int> = emptySet(),
    ): String {
        // The second group is empty for a self-closing <row .../>, which still stores an empty
        // row.
        val rowRe = Regex("<row\\b([^>]*?)(?:/>|>(.*?)</row>)", RegexOption.DOT_MATCHES_ALL)
        // The [^/>] ending the first alternative's attributes stops <c r="A1"/> from matching
        // there, so it falls to the second alternative; the attribute group is optional, which
        // lets a bare <c> match.
        val cellRe = Regex("<c\\b([^>]*[^/>])?>(.*?)</c>|<c\\b([^>]*)/>", RegexOption.DOT_MATCHES_ALL)
        val refCol = Regex("r=\"([A-Z]+)")
        val styleRe = Regex("s=\"(\\d+)\"")
        val vRe = Regex("<v>(.*?)</v>", RegexOption.DOT_MATCHES_ALL)
        val isRe = Regex("<is>(.*?)</is>", RegexOption.DOT_MATCHES_ALL)
        val isTRe = Regex("<t\\b[^>]*>(.*?)</t>", RegexOption.DOT_MATCHES_ALL)

        // Rows are keyed by number so the merge pass can find them; a repeated number overwrites
        // the content but keeps its first position in the order.
        val cells = LinkedHashMap<Int, MutableList<String>>() // 行号 → 各列文本
        var rowSeq = 0
        for (rowM in rowRe.findAll(xml)) {
            // The cap counts stored row keys, empty rows included.
            if (cells.size >= MAX_SHEET_ROWS) break
            // rowSeq only advances for rows without r, so it counts those rows and does not
            // continue from the last explicit number.
            val rRow = Regex("r=\"(\\d+)\"").find(rowM.groupValues[1])?.groupValues?.get(1)
                ?.toIntOrNull() ?: ++rowSeq
            val rowCells = ArrayList<String>()
            for (cm in cellRe.findAll(rowM.groupValues[2])) {
                val attrs = cm.groupValues[1].ifEmpty { cm.groupValues[3] }
                val body = cm.groupValues[2]
                val col = colIndex(refCol.find(attrs)?.groupValues?.get(1))
                // Pads skipped columns, e.g. a C cell right after A adds "" for B; a cell without
                // r (col -1) just appends at the next position.
                while (col >= 0 && rowCells.size < col) rowCells.add("")
                val t = Regex("t=\"(\\w+)\"").find(attrs)?.groupValues?.get(1)
                val s = styleRe.find(attrs)?.groupValues?.get(1)?.toIntOrNull()
                val v = vRe.find(body)?.groupValues?.get(1)
                val text = when {
                    // A non-numeric or out-of-range shared index gives "".
                    t == "s" -> v?.toIntOrNull()?.let { shared.getOrNull(it) } ?: ""
                    t == "inlineStr" -> isRe.find(body)?.let { m ->
                        isTRe.findAll(m.groupValues[1]).joinToString("") { unescapeXml(it.groupValues[1]) }
                    } ?: ""
                    t == "b" -> if (v == "1") "是" else "否"
                    // Type checks come before style, so e.g. t="str" with a text <v> reaches
                    // trimNumber and comes back unchanged.
                    t == "e" || v == null -> ""
                    s != null && s in dateStyles -> serialToDate(v)
                    s != null && s in percentStyles -> toPercent(v)
                    else -> trimNumber(v)
                }
                // Keeps the one-line-per-row, tab-per-cell layout intact.
                rowCells.add(text.replace('\t', ' ').replace('\n', ' '))
            }
            cells[rRow] = rowCells
        }
        // 合并单元格：被合并的空白格填左上值
        for (merge in Regex("<mergeCell\\b[^>]*ref=\"([A-Z]+\\d+):([A-Z]+\\d+)\"").findAll(xml)) {
            val (c1, r1) = parseRef(merge.groupValues[1]) ?: continue
            val (c2, r2) = parseRef(merge.groupValues[2]) ?: continue
            // The merge is skipped when its top-left cell is missing or blank.
            val top = cells[r1]?.getOrNull(c1)?.takeIf { it.isNotBlank() } ?: continue
            // Only rows already stored are filled; rows too short are padded out to the merge's
            // last column.
            for ((rr, row) in cells) {
                if (rr !in r1..r2) continue
                for (cc in c1..c2) {
                    while (row.size <= cc) row.add("")
                    if (row[cc].isBlank()) row[cc] = top
                }
            }
        }
        val sb = StringBuilder()
        for (rowCells in cells.values) {
            // Rows that are empty or all blank are left out, so output lines need not match sheet
            // rows.
            if (rowCells.isEmpty() || rowCells.all { it.isBlank() }) continue
            sb.append(rowCells.joinToString("\t")).append('\n')
        }
        return sb.toString()
    }

    /** "B12" → (1, 12)。 */
    fun parseRef(ref: String): Pair<Int, Int>? {
        // The anchors and [A-Z] reject lowercase or mixed input such as "b12".
        val m = Regex("^([A-Z]+)(\\d+)$").find(ref) ?: return null
        val col = colIndex(m.groupValues[1])
        val row = m.groupValues[2].toIntOrNull() ?: return null
        if (col < 0) return null
        return col to row
    }

    /** "A"→0、"Z"→25、"AA"→26。null/空或超出末列 XFD→-1。 */
    fun colIndex(letters: String?): Int {
        if (letters.isNullOrEmpty()) return -1
        var idx = 0
        for (c in letters) {
            // Bijective base 26: "AA" is 1*26+1 = 27, giving 26; the check inside the loop also
            // stops long strings before they overflow.
            idx = idx * 26 + (c - 'A' + 1)
            if (idx > MAX_COLUMNS) return -1
        }
        return idx - 1
    }

    /**
     * 日期序列号 → "YYYY-MM-DD"（UTC）。序列号减 25569 天即为 Unix 纪元起的天数。
     * <1（纯时间）按数值去冗尾返回；非数字原样返回。
     */
    fun serialToDate(raw: String): String {
        val serial = raw.toDoubleOrNull() ?: return raw
        // Values below 1 are time-only fractions, e.g. 0.5 returns "0.5".
        if (serial < 1) return trimNumber(raw)
        // With UTC the epoch arithmetic is not moved by a local offset; e.g. serial 25570.5 is 1.5
        // days past the epoch and prints as the next day, with the half-day dropped.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        return sdf.format(Date(((serial - 25569.0) * 86_400_000.0).toLong()))
    }

    /** 百分比样式数值 → `(×100)%`（OOXML 百分比存小数）。 */
    fun toPercent(raw: String): String {
        val v = raw.toDoubleOrNull() ?: return raw
        // Multiplying in double adds noise that trimNumber rounds away: 0.07 gives
        // 7.000000000000001, which prints as "7%".
        return "${trimNumber((v * 100).toString())}%"
    }

    /** 数值去冗尾（`2e1`→`20`、`0.5`→`0.5`）；非数字原样返回。 */
    fun trimNumber(raw: String): String {
        val d = raw.toDoubleOrNull() ?: return raw
        if (d.isNaN() || d.isInfinite()) return raw
        // Integral values print without ".0", e.g. 2e1 → 20.0 → "20".
        if (d == Math.floor(d)) return d.toLong().toString()
        // BigDecimal(d) holds the exact binary value; rounding to 4 places gives e.g. 0.123456 →
        // "0.1235", and toPlainString avoids exponent form.
        return BigDecimal(d).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
    }

    /**
     * &amp; is replaced last, so "&amp;lt;" becomes the literal "&lt;" and not "<".
     */
    fun unescapeXml(s: String): String = s.replace("&lt;", "<").replace("&gt;", ">")
        .replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&")
}
