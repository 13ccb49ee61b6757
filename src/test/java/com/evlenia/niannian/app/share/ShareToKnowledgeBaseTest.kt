/*
 * Tests sharing from other apps into a knowledge base through KbShareActivity under Robolectric. A
 * fake content provider serves files from a cache folder, and each Uri it hands out has its bytes
 * registered with the shadow resolver. setUp starts a fresh process, writes accepted_version 1
 * into the privacy_consent preferences, and registers the provider before any share runs. share
 * launches the activity with the given intent, picks the knowledge base, presses import and waits
 * until the activity finishes; the test then checks the latest toast and the core's file list.
 */
package com.evlenia.niannian.app.share

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.evlenia.niannian.app.AppTestSupport
import com.evlenia.niannian.app.AppTestSupport.waitForText
import com.evlenia.niannian.platform.CoreProvider
import java.io.File
import java.io.RandomAccessFile
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShareToKnowledgeBaseTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** Another app's files, offered through its own content provider with a display name and a size. */
    class OtherAppFiles : ContentProvider() {
        override fun onCreate() = true
        // The file name is the Uri's last path segment, resolved under dir; a Uri with no path
        // segment throws on the !!.
        private fun file(uri: Uri) = File(dir, uri.lastPathSegment!!)
        // Projection, selection and sort are ignored: every query returns one row holding the
        // file's name and its length in bytes.
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply {
                addRow(arrayOf<Any>(file(uri).name, file(uri).length()))
            }
        // The type comes from the text after the last dot, so "scan.pdf" gives application/pdf; a
        // name with no dot, or any other extension, falls to text/plain.
        override fun getType(uri: Uri) = when (uri.lastPathSegment!!.substringAfterLast('.')) {
            "png" -> "image/png"
            "pdf" -> "application/pdf"
            else -> "text/plain"
        }
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

        companion object {
            /**
             * Must be set before any query or uri call; setUp does this before registering the
             * provider.
             */
            lateinit var dir: File
            /** The file's content Uri; its bytes are read through the resolver as the provider would hand them. */
            fun uri(name: String): Uri = Uri.parse("content://other.app.files/$name").also { uri ->
                shadowOf(RuntimeEnvironment.getApplication().contentResolver)
                    .registerInputStreamSupplier(uri) { File(dir, name).inputStream() }
            }
        }
    }

    private val app: Context get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        AppTestSupport.freshProcess()
        app.getSharedPreferences("privacy_consent", Context.MODE_PRIVATE).edit().putInt("accepted_version", 1).commit()
        // mkdirs comes first so the test can write files into the folder before sharing them.
        OtherAppFiles.dir = File(app.cacheDir, "other-app").apply { mkdirs() }
        Robolectric.setupContentProvider(OtherAppFiles::class.java, "other.app.files")
    }

    private fun share(intent: Intent) {
        ActivityScenario.launch<KbShareActivity>(intent.setClass(app, KbShareActivity::class.java)).use { scenario ->
            // Pick the knowledge base and import, as the user does in the share sheet.
            compose.waitForText("读书笔记")
            compose.onNodeWithText("读书笔记").performClick()
            lateinit var activity: KbShareActivity
            // The activity is captured here so that, after import, the wait can poll isFinishing
            // on it.
            scenario.onActivity { activity = it }
            compose.onNodeWithText("导入").performClick()
            AppTestSupport.waitFor("导入") { activity.isFinishing }
        }
    }

    @Test fun textImageAndFilesFromAnotherAppLandInTheChosenKnowledgeBase() {
        val core = CoreProvider.get(app)
        // The knowledge base is created before any share so the share sheet has "读书笔记" to pick.
        val kb = core.createKb("读书笔记", "", false)

        share(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "今天读完第三章\n要点：先写测试"))
        assertEquals("已导入 1 个文件到「读书笔记」", ShadowToast.getTextOfLatestToast())

        File(OtherAppFiles.dir, "photo.png").outputStream().use {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        File(OtherAppFiles.dir, "notes.txt").writeText("会议纪要")
        // setLength makes a file of 20,000,001 bytes, one byte past 20,000,000, without writing
        // any content.
        RandomAccessFile(File(OtherAppFiles.dir, "scan.pdf"), "rw").use { it.setLength(20_000_001L) }
        share(
            Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(
                Intent.EXTRA_STREAM,
                arrayListOf(OtherAppFiles.uri("photo.png"), OtherAppFiles.uri("notes.txt"), OtherAppFiles.uri("scan.pdf")),
            ),
        )
        // The file over 20 MB is refused and counted as failed; the other two are imported.
        assertEquals("已导入 2 个文件到「读书笔记」；1 个文件导入失败", ShadowToast.getTextOfLatestToast())
        // The names are sorted so the order of import does not matter; the shared PNG is expected
        // as photo.jpg, and the shared text is expected under its first line.
        assertEquals(
            listOf("notes.txt", "photo.jpg", "今天读完第三章"),
            core.listKbFiles(kb).map { it.displayName }.sorted(),
        )
    }
}
