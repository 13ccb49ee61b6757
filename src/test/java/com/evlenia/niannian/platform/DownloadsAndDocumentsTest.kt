package com.evlenia.niannian.platform

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.sun.jna.Library
import com.sun.jna.Native
import com.talsania.core.ChatCore
import com.talsania.core.DownloadState
import com.talsania.core.KbFileInfo
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.random.Random
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.ModelFileServer

/** 核心经 Downloader / DocumentExtractor 桥交来的活：前台服务干完，进度、结果与失败回到核心。 */
@RunWith(RobolectricTestRunner::class)
class DownloadsAndDocumentsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var core: ChatCore

    @Before
    fun setUp() {
        core = freshCore(app)
    }

    private interface LibC : Library { fun setenv(name: String, value: String, overwrite: Int): Int }

    private fun state(id: String) = core.listModels().single { it.id == id }.state

    /** 核心交给 Downloader 桥的下载，由前台服务执行。 */
    private fun startDownload(id: String) =
        core.startDownload(id).let {
            Robolectric.buildService(ModelDownloadService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        }

    @Test
    fun modelDownloadReportsProgressCompletionAndFailure() {
        val dir = Files.createTempDirectory("models")
        val model = Random(7).nextBytes(384 * 1024)
        Files.write(dir.resolve("nn-kws-zh.tar"), model)
        Files.write(dir.resolve("nn-tts-zh.tar"), model)
        val libc = Native.load("c", LibC::class.java)
        val configured = System.getenv("APPCORE_MODELS_URL").orEmpty()
        ModelFileServer.start(dir).use { server ->
            // 核心给出的模型地址指向本机这台文件服务器
            libc.setenv("APPCORE_MODELS_URL", server.url(""), 1)
            server.setRate(128 * 1024)
            try {
                startDownload("kws-zh")
                val seen = ArrayList<Float>()
                waitFor("下载完成") { state("kws-zh").also { if (it is DownloadState.Downloading) seen += it.progress } is DownloadState.Ready }
                assertTrue(seen.toString(), seen.any { it > 0f && it < 1f })
                assertArrayEquals(model, File((state("kws-zh") as DownloadState.Ready).localPath).readBytes())

                // 中途取消：服务停下，文件不完整，核心回到未下载
                val service = startDownload("tts-zh")
                waitFor("开始下载") { (state("tts-zh") as? DownloadState.Downloading)?.progress ?: 0f > 0f }
                core.cancelDownload("tts-zh")
                service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
                waitFor("取消") { shadowOf(service.get()).isStoppedBySelf }
                assertEquals(DownloadState.Idle, state("tts-zh"))
                assertTrue(File(app.filesDir, "models/nn-tts-zh.tar").length() < model.size)

                // 源上没有的文件
                startDownload("asr-zh")
                waitFor("下载失败") { state("asr-zh") is DownloadState.Failed }
                assertEquals("HTTP 404", (state("asr-zh") as DownloadState.Failed).reason)
            } finally {
                libc.setenv("APPCORE_MODELS_URL", configured, 1)
            }
        }
    }

    @Test
    fun documentsTurnIntoBlocksTheCoreReceives() {
        val kb = core.createKb("资料", "", false)
        fun extract(name: String, mime: String, bytes: ByteArray): KbFileInfo {
            val src = File(app.cacheDir, name).apply { writeBytes(bytes) }
            val id = core.importKbFileCopied(kb, name, src.path, mime)
            Robolectric.buildService(DocumentExtractService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
            waitFor("抽取 $name") { core.getKbFile(id)!!.indexStatus != "extracting" }
            core.enrichKbFile(id)
            return core.getKbFile(id)!!
        }
        val ooxml = "http://schemas.openxmlformats.org"

        val pdf = extract("报告.pdf", "application/pdf", pdf("Quarterly report", "Second page"))
        assertEquals(listOf("ready", "Quarterly report"), listOf(pdf.indexStatus, pdf.summary))
        assertEquals(2L, pdf.pageCount)
        val docx = extract("说明.docx", MIME_DOCX, zip(
            "word/document.xml" to """<w:document xmlns:w="$ooxml/wordprocessingml/2006/main"><w:body>""" +
                """<w:p><w:r><w:t>第一段</w:t></w:r><w:r><w:t xml:space="preserve">正文</w:t></w:r></w:p></w:body></w:document>""",
        ))
        assertEquals("第一段正文", docx.summary)
        val xlsx = extract("账目.xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", zip(
            "xl/workbook.xml" to """<workbook><sheets><sheet name="一月" sheetId="1"/></sheets></workbook>""",
            "xl/sharedStrings.xml" to """<sst><si><t>房租</t></si></sst>""",
            "xl/worksheets/sheet1.xml" to """<worksheet><sheetData><row r="1"><c r="A1" t="s"><v>0</v></c><c r="B1"><v>3200</v></c></row></sheetData></worksheet>""",
        ))
        assertEquals("房租\t3200", xlsx.summary)
        // A styled empty cell keeps its column: the next cell's value stays in C.
        val styled = extract("预算.xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", zip(
            "xl/workbook.xml" to """<workbook><sheets><sheet name="一月" sheetId="1"/></sheets></workbook>""",
            "xl/worksheets/sheet1.xml" to """<worksheet><sheetData><row r="1"><c r="A1" t="inlineStr"><is><t>水电</t></is></c><c r="B1" s="1"/><c r="C1"><v>180</v></c></row></sheetData></worksheet>""",
        ))
        assertEquals("水电\t\t180", styled.summary)
        val pptx = extract("讲稿.pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation", zip(
            "ppt/slides/slide1.xml" to """<p:sld><a:t>开场</a:t></p:sld>""",
            "ppt/slides/slide2.xml" to """<p:sld><a:t>结尾</a:t></p:sld>""",
        ))
        assertEquals(listOf("开场", 2L), listOf(pptx.summary, pptx.pageCount))
        assertEquals("纯文本第一行", extract("笔记.txt", "text/plain", "纯文本第一行\n第二行".toByteArray()).summary)

        assertEquals("failed", extract("压缩包.zip", "application/zip", zip("a.txt" to "a")).indexStatus)
        assertEquals("failed", extract("空白.docx", MIME_DOCX, ByteArray(0)).indexStatus)
    }

    private fun pdf(vararg pages: String): ByteArray {
        PDFBoxResourceLoader.init(app)
        return PDDocument().use { doc ->
            for (text in pages) {
                val page = PDPage().also { doc.addPage(it) }
                PDPageContentStream(doc, page).use {
                    it.beginText(); it.setFont(PDType1Font.HELVETICA, 12f); it.newLineAtOffset(50f, 700f); it.showText(text); it.endText()
                }
            }
            ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
        }
    }

    private fun zip(vararg entries: Pair<String, String>): ByteArray =
        ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { z -> entries.forEach { (name, text) -> z.putNextEntry(ZipEntry(name)); z.write(text.toByteArray()) } }
        }.toByteArray()

    private companion object {
        const val MIME_DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
    }
}
