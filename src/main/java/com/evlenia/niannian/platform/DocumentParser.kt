/*
 * Extracts text from a stored document and reports the result to the core obtained from
 * CoreProvider. parse chooses a reader by MIME type, and each reader returns one of three results:
 * null when reading fails, an empty list when there is no text, or the text blocks. parse then
 * turns cancellation, null and empty results into exactly one report per call. Office formats are
 * read as zip entries, their XML is scanned with regexes, and the text is unescaped through
 * OoxmlParse.
 */
package com.evlenia.niannian.platform

import android.content.Context
import android.net.Uri
import com.talsania.core.ExtractedBlock
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.text.PDFTextStripper
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction
import java.util.HashMap
import java.util.zip.ZipInputStream

/**
 * 文档抽取：PDF / 图片 OCR / 文本原样 / DOCX / XLSX / PPTX。
 * 单位一律 ExtractedBlock：PDF 按页、PPTX 按页（带 page）、图片与 DOCX 整篇一块、
 * XLSX 按表带 section。
 * 读取失败/空内容 → reportExtractFailed。
 *
 * DOCX/XLSX/PPTX 本质是 zip（java.util.zip）+ XML 文本，用正则提取并经 OoxmlParse 处理实体。
 */
class DocumentParser(private val context: Context) {

    /**
     * Cancellation is checked only before and after reading. A cancel that arrives during a long
     * PDF or OCR read takes effect only once that read has finished.
     */
    fun parse(fileId: Long, uri: String, mime: String, cancelled: () -> Boolean) {
        val core = CoreProvider.get(context)
        if (cancelled()) {
            core.reportExtractFailed(fileId, "cancelled")
            return
        }
        val blocks: List<ExtractedBlock>? = when {
            // Any text/ subtype is read as a single block. A null from readText skips the let and
            // falls through to the read-failed report below.
            mime.startsWith("text/") -> readText(uri)
                ?.let { listOf(ExtractedBlock(text = it, page = null, section = null)) }
            mime == "application/pdf" -> readPdfBlocks(uri)
            mime.startsWith("image/") -> readImageBlocks(uri)
            mime == MIME_DOCX -> readDocxBlocks(uri)
            mime == MIME_XLSX -> readXlsxBlocks(uri)
            mime == MIME_PPTX -> readPptxBlocks(uri)
            else -> {
                // Returning here matters, because otherwise the null check below would send a
                // second failure report for the same file.
                core.reportExtractFailed(fileId, context.getString(R.string.doc_unsupported, mime))
                return
            }
        }
        if (blocks == null) {
            core.reportExtractFailed(fileId, context.getString(R.string.doc_read_failed))
            return
        }
        if (cancelled()) {
            core.reportExtractFailed(fileId, "cancelled")
            return
        }
        if (blocks.isEmpty()) {
            // 图片本来就可能无文字；其余格式空内容算失败
            if (mime.startsWith("image/")) {
                // Image success is reported with an empty list, so a photo with no text is not
                // counted as a failure.
                core.reportDocumentExtracted(fileId, emptyList())
            } else {
                core.reportExtractFailed(fileId, context.getString(R.string.doc_no_text))
            }
            return
        }
        core.reportDocumentExtracted(fileId, blocks)
    }

    /**
     * 引用是普通文件路径还是 content:// uri：
     * "file://" + 路径走文件读；其余走 ContentResolver。
     */
    private fun openDoc(uri: String): InputStream? {
        val path = uri.removePrefix("file://")
        return if (path != uri) {
            val decoded = runCatching { URLDecoder.decode(path, "UTF-8") }.getOrNull()
            FileInputStream(File(decoded ?: path))
        } else {
            // If the resolver returns null, every caller's ?.use yields null, which parse reports
            // as a read failure.
            context.contentResolver.openInputStream(Uri.parse(uri))
        }
    }

    private fun readPdfBlocks(uri: String): List<ExtractedBlock>? = runCatching {
        // PdfBox-Android needs its resources initialised before loading a document, so this runs
        // on every PDF parse.
        PDFBoxResourceLoader.init(context)
        openDoc(uri)?.use { input ->
            PDDocument.load(input).use { doc ->
                val stripper = PDFTextStripper()
                (1..doc.numberOfPages).mapNotNull { page ->
                    stripper.startPage = page
                    // Setting the start and end page to the same value makes each getText call
                    // return one page. Blank pages are dropped, so page numbers can have gaps:
                    // with three pages and a blank page 2, only pages 1 and 3 produce blocks.
                    stripper.endPage = page
                    val text = stripper.getText(doc).trim()
                    // 页号从 1 起
                    if (text.isEmpty()) {
                        null
                    } else {
                        ExtractedBlock(
                            text = text,
                            page = page.toLong(),
                            section = null,
                        )
                    }
                }
            }
        }
    }.getOrNull()

    private fun readImageBlocks(uri: String): List<ExtractedBlock>? = runCatching {
        val image = InputImage.fromFilePath(context, Uri.parse(uri))
        // 本地 OCR
        val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
        val result = try {
            // Tasks.await blocks the calling thread until recognition ends. On the main thread it
            // throws, and runCatching turns that into a read failure.
            Tasks.await(recognizer.process(image))
        } finally {
            // Closing in finally releases the recognizer even when recognition throws.
            recognizer.close()
        }
        val text = result.text.trim()
        if (text.isEmpty()) {
            emptyList()
        } else {
            listOf(ExtractedBlock(text = text, page = null, section = null))
        }
    }.getOrNull()

    /**
     * 先按 UTF-8 严格解码，不通过再按 GB18030（GBK 超集）解码，
     * 避免 GBK 文本被 U+FFFD 替换而无声损坏。
     */
    private fun readText(uri: String): String? = runCatching {
        openDoc(uri)?.use { decodeText(it.readBytes()) }
    }.getOrNull()

    private fun decodeText(bytes: ByteArray): String =
        runCatching {
            // The REPORT actions make invalid UTF-8 throw instead of being replaced. runCatching
            // catches the throw, and the bytes are then decoded as GB18030, a step that does not
            // throw.
            Charsets.UTF_8
                .newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(bytes))
                .toString()
        }.getOrNull() ?: String(bytes, Charset.forName("GB18030"))

    /** DOCX：整篇文档正文——word/document.xml 的 w:t 文本，段落换行 */
    private fun readDocxBlocks(uri: String): List<ExtractedBlock>? = runCatching {
        openDoc(uri)?.use { input ->
            ZipInputStream(input).use { zip ->
                var entry = zip.nextEntry
                while (entry != null) {
                    if (entry.name == "word/document.xml") {
                        // readBytes on a ZipInputStream reads only the current entry, and String
                        // uses the platform default charset.
                        val xml = String(zip.readBytes())
                        val text = docxXmlToText(xml)
                        // Only the first word/document.xml entry is used, and the return leaves
                        // the loop at once.
                        return@runCatching if (text.isBlank()) {
                            emptyList()
                        } else {
                            listOf(ExtractedBlock(text = text, page = null, section = null))
                        }
                    }
                    entry = zip.nextEntry
                }
                // An archive without word/document.xml gives an empty list, which parse reports as
                // no text rather than as a read failure.
                emptyList()
            }
        }
    }.getOrNull()

    private fun docxXmlToText(xml: String): String {
        // The \b stops tags such as <w:tab/> or <w:tbl> from matching, while <w:t
        // xml:space="preserve"> still matches. The lazy group with DOT_MATCHES_ALL ends each match
        // at the nearest closing tag.
        val t = Regex("""<w:t\b[^>]*>(.*?)</w:t>""", RegexOption.DOT_MATCHES_ALL)
        return buildString {
            // Each chunk is one paragraph, so its runs are joined without a separator into one
            // line. Blank paragraphs are skipped, and the final trim removes the last newline.
            for (para in xml.split("</w:p>")) {
                val line = t.findAll(para).joinToString("") {
                    OoxmlParse.unescapeXml(it.groupValues[1])
                }
                if (line.isNotBlank()) appendLine(line)
            }
        }.trim()
    }

    /** XLSX：每张 sheet 一块（TSV），带 section 标明表名 */
    private fun readXlsxBlocks(uri: String): List<ExtractedBlock>? = runCatching {
        // Only entries under xl/ are kept. An unopenable stream gives null, which becomes a read
        // failure.
        val parts = readZipParts(uri) { it.startsWith("xl/") } ?: return@runCatching null
        val shared = parts["xl/sharedStrings.xml"]?.let { OoxmlParse.parseSharedStrings(it) }.orEmpty()
        // 样式表两项：日期格式与百分比格式
        val styles = parts["xl/styles.xml"]
        val dateStyles = styles?.let { OoxmlParse.parseDateStyleIndexes(it) } ?: emptySet()
        val percentStyles = styles?.let { OoxmlParse.parsePercentStyleIndexes(it) } ?: emptySet()
        val sheetNames = parts["xl/workbook.xml"]?.let { OoxmlParse.parseSheetNames(it) }.orEmpty()
        val sheetParts = parts.keys
            .filter { it.startsWith("xl/worksheets/sheet") && it.endsWith(".xml") }
            .sortedBy { it.filter(Char::isDigit).toIntOrNull() ?: 0 }
        buildList<ExtractedBlock> {
            sheetParts.forEachIndexed { i, name ->
                val tsv = OoxmlParse.sheetXmlToTsv(parts[name]!!, shared, dateStyles, percentStyles)
                if (tsv.isNotBlank()) {
                    add(
                        ExtractedBlock(
                            text = tsv,
                            page = null,
                            section = "__table__:${sheetNames.getOrNull(i).orEmpty()}",
                        ),
                    )
                }
            }
        }
    }.getOrNull()

    /** PPTX：每页一块（a:t 文本逐行，空行跳过，page=页号从 1 起） */
    private fun readPptxBlocks(uri: String): List<ExtractedBlock>? = runCatching {
        val parts = readZipParts(uri) {
            it.startsWith("ppt/slides/slide") && it.endsWith(".xml")
        } ?: return@runCatching null
        val t = Regex("""<a:t\b[^>]*>(.*?)</a:t>""", RegexOption.DOT_MATCHES_ALL)
        parts.keys
            .sortedBy { it.filter(Char::isDigit).toIntOrNull() ?: 0 }
            .mapIndexedNotNull { i, name ->
                val page = i + 1
                // Runs are joined by newlines and then re-split, so blank lines, including those
                // inside a run, are removed.
                val text = t.findAll(parts[name]!!).joinToString("\n") {
                    OoxmlParse.unescapeXml(it.groupValues[1])
                }.lines()
                    .filter { it.isNotBlank() }
                    .joinToString("\n")
                if (text.isBlank()) {
                    null
                } else {
                    ExtractedBlock(text = text, page = page.toLong(), section = null)
                }
            }
    }.getOrNull()

    /** 读 zip 里满足谓词的条目（路径→文本）。打不开流 → null；读取异常向外抛 */
    private fun readZipParts(uri: String, want: (String) -> Boolean): Map<String, String>? =
        openDoc(uri)?.use { input ->
            val out = HashMap<String, String>()
            ZipInputStream(input).use { zip ->
                var entry = zip.nextEntry
                while (entry != null) {
                    // Directories are skipped. Exceptions are not caught here, so they reach the
                    // caller's runCatching and become null.
                    if (!entry.isDirectory && want(entry.name)) {
                        out[entry.name] = String(zip.readBytes())
                    }
                    entry = zip.nextEntry
                }
            }
            out
        }

    private companion object {
        /**
         * These MIME types are matched exactly in parse, with no prefix matching.
         */
        const val MIME_DOCX =
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
        const val MIME_XLSX =
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        const val MIME_PPTX =
            "application/vnd.openxmlformats-officedocument.presentationml.presentation"
    }
}
