/*
 * Exercises the knowledge base list, a single knowledge base's file page and the folder sync page
 * through MainActivity, with checks on screen and in the core's own lists. Another app's documents
 * come from the nested Files provider. Its root folder is wiped before each test, and each file it
 * writes is also registered with the shadow resolver so its bytes can be read. System pickers are
 * answered by hand through answerPicker. The document extraction service that the core starts only
 * runs when runExtractions is called, so a test that waits for indexing has to keep calling it.
 */
package com.evlenia.niannian.app

import android.app.Activity
import android.app.ActivityManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.test.core.app.ActivityScenario
import com.evlenia.niannian.app.AppTestSupport.activity
import com.evlenia.niannian.app.AppTestSupport.app
import com.evlenia.niannian.app.AppTestSupport.deliver
import com.evlenia.niannian.app.AppTestSupport.field
import com.evlenia.niannian.app.AppTestSupport.freshInstall
import com.evlenia.niannian.app.AppTestSupport.launch
import com.evlenia.niannian.app.AppTestSupport.openFromDrawer
import com.evlenia.niannian.app.AppTestSupport.waitFor
import com.evlenia.niannian.app.AppTestSupport.waitForText
import com.evlenia.niannian.platform.DocumentExtractService
import com.talsania.core.AppEvent
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** 资料库页与文件夹同步页，从 MainActivity 的会话抽屉或设置进入，背后是核心替身。 */
@RunWith(RobolectricTestRunner::class)
class KnowledgePageTest {
    /**
     * The compose tree comes from the activity that launch() starts, so lookups only work while
     * that scenario is open.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun otherAppFiles() {
        // Recreates the root under the app cache before every test, so no file from an earlier
        // test can appear in a listing.
        Files.root = File(app.cacheDir, "other-app").apply { deleteRecursively(); mkdirs() }
        // Registers Files under its authority, so resolver queries on those Uris reach it.
        Robolectric.setupContentProvider(Files::class.java, Files.AUTHORITY)
    }

    /** Runs the document extractions the core handed to its DocumentExtractor bridge. */
    private fun runExtractions() {
        // Takes started-service intents one at a time until the queue is empty. Intents for any
        // other service are taken and dropped.
        while (true) {
            val next = shadowOf(app).nextStartedService ?: return
            if (next.component?.className == DocumentExtractService::class.java.name) {
                // Builds the service from the queued intent itself, then creates it and delivers
                // that intent with start id 1.
                Robolectric.buildService(DocumentExtractService::class.java, next).create().startCommand(0, 1)
            }
        }
    }

    /** Answers the system picker MainActivity asked for (documents or a folder tree) with [result]. */
    private fun ActivityScenario<MainActivity>.answerPicker(result: Intent) {
        val shadow = shadowOf(activity())
        // The picker is started after the tap has been handled, so the method waits until a
        // for-result start is queued.
        waitFor("选择器") { shadow.peekNextStartedActivityForResult() != null }
        // Replies to the intent that was actually started, so the activity matches the result to
        // its own request.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, result)
    }

    private fun openKb(name: String) {
        compose.openFromDrawer("资料库")
        // The list loads after the page opens, so the name is awaited before the click.
        compose.waitForText(name)
        compose.onNodeWithText(name).performClick()
    }

    @Test fun createdKnowledgeBasesAreListedAndShareTargetsAndCanBeDeleted() {
        val core = freshInstall()
        // The core still holds a bigger phone's report; this 4 GB one, reported at start, is offered no private knowledge base.
        core.setDeviceHardware(16384uL, true, true, true)
        // 4L shl 30 is 4 × 1,073,741,824 = 4,294,967,296 bytes reported as total memory.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 4L shl 30 })
        launch().use {
            compose.openFromDrawer("资料库")
            compose.onNodeWithText("还没有资料库").assertExists()
            compose.onNodeWithText("私密资料库").assertDoesNotExist()
            // The same name field is reused for each entry. The first name carries surrounding
            // spaces and the test waits for its trimmed form.
            for (name in listOf(" 读书笔记 ", "旅行")) {
                compose.field("资料库名称").performTextReplacement(name)
                compose.onNodeWithContentDescription("新建资料库").performClick()
                compose.waitForText(name.trim())
            }
            // Neither is private: the phone is offered no private knowledge base.
            assertEquals(setOf("读书笔记" to false, "旅行" to false), core.listKbs().map { it.name to it.isPrivate }.toSet())
            // The launcher's share menu offers each knowledge base.
            assertEquals(core.listKbs().map { "kb-${it.id}" }.toSet(), ShortcutManagerCompat.getDynamicShortcuts(app).map { it.id }.toSet())
            // After the first deletion the list shrinks, so index 0 reaches the remaining
            // knowledge base's button. Two taps clear both, with no confirm step.
            compose.onAllNodesWithContentDescription("删除")[0].performClick()
            compose.onAllNodesWithContentDescription("删除")[0].performClick()
            compose.waitForText("还没有资料库")
            assertEquals(0, core.listKbs().size)
        }
    }

    @Test fun aPickedFileIsAddedAndShownIndexed() {
        val core = freshInstall()
        val kb = core.createKb("资料", "", false)
        // put returns the plain document Uri, which is what a single-file pick hands back.
        val uri = Files.put("笔记.txt", "第一章 要点\n先写测试")
        launch().use { scenario ->
            openKb("资料")
            compose.onNodeWithText("还没有文件").assertExists()
            compose.onNodeWithText("添加文件").performClick()
            scenario.answerPicker(Intent().setData(uri))
            compose.waitForText("笔记.txt")
            // Keeps running extractions on every poll until a 已就绪 label shows, for up to 15
            // seconds.
            compose.waitUntil(15_000) { runExtractions(); compose.onAllNodesWithText("已就绪").fetchSemanticsNodes().isNotEmpty() }
            // The core's indexStatus of "ready" is what the page shows as 已就绪.
            assertEquals(listOf("笔记.txt" to "ready"), core.listKbFiles(kb).map { it.displayName to it.indexStatus })
        }
    }

    @Test fun theSourceFilterShowsOnlyThatSourcesFilesAndASharedInFileOpensThroughTheFileProvider() {
        val core = freshInstall()
        val kb = core.createKb("资料", "", false)
        val shared = File(app.cacheDir, "分享来的.txt").apply { writeText("分享") }
        // One file comes in through the share import and one through addKbFile with a provider
        // Uri, so the list holds two sources to filter between.
        core.importKbFileShared(kb, shared.name, shared.path, "text/plain")
        core.addKbFile(kb, "自己加的.txt", Files.put("自己加的.txt", "自己").toString(), "text/plain", 6, "h1")
        launch().use {
            openKb("资料")
            compose.waitForText("自己加的.txt")
            // The first 「分享」 is the filter chip; the one on the file row is its source tag.
            compose.onAllNodesWithText("分享")[0].performClick()
            // Waits for the self-added file to leave the tree, then checks that the shared one is
            // still there.
            compose.waitUntil(5_000) { compose.onAllNodesWithText("自己加的.txt").fetchSemanticsNodes().isEmpty() }
            compose.onNodeWithText("分享来的.txt").assertExists()
            // 全部 clears the filter, and the self-added file comes back.
            compose.onNodeWithText("全部").performClick()
            compose.waitForText("自己加的.txt")
            // 打开 hands the stored copy to a viewer as a content:// grant, not as a private path.
            compose.onNodeWithText("分享来的.txt").performClick()
            compose.onNodeWithText("打开").performClick()
            // Takes started activities in turn and discards them until the first VIEW intent.
            // first throws if none is queued.
            val view = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
            assertEquals("content", view.data!!.scheme)
            // Reading through the app's own resolver shows the grant leads to the stored copy's
            // bytes.
            assertEquals("分享", app.contentResolver.openInputStream(view.data!!)!!.reader().readText())
        }
    }

    @Test fun aFileIsCancelledWithoutFailingAndDeletedFromTheKnowledgeBase() {
        val core = freshInstall()
        val kb = core.createKb("资料", "", false)
        // The returned file id is what the cancellation event below names.
        val file = core.addKbFile(kb, "笔记.txt", Files.put("笔记.txt", "要点").toString(), "text/plain", 6, "h1")
        launch().use { scenario ->
            openKb("资料")
            compose.waitForText("笔记.txt")
            compose.onNodeWithText("笔记.txt").performClick()
            compose.onNodeWithText("取消索引").performClick()
            // The extraction service reports the file back as cancelled, which is no failure.
            scenario.activity().deliver(AppEvent.KbIndexFailed(file, "cancelled"))
            // A file reported as cancelled must not show a failure message with that reason.
            compose.onNodeWithText("索引失败：cancelled").assertDoesNotExist()
            compose.onNodeWithText("笔记.txt").performClick()
            compose.onNodeWithText("删除").performClick()
            compose.waitForText("还没有文件")
            assertEquals(0, core.listKbFiles(kb).size)
        }
    }

    @Test fun aBoundFolderIsImportedAndCanBeUnbound() {
        val core = freshInstall()
        val kb = core.createKb("工作资料", "", false)
        // Two files, one of them in a nested subfolder, so a count of 2 shows that the scan goes
        // below the top folder.
        Files.put("工作/周报.txt", "本周完成")
        Files.put("工作/计划/下周.md", "下周计划")
        launch().use { scenario ->
            compose.openFromDrawer("设置")
            compose.onNodeWithText("资料库").performScrollTo().performClick()
            compose.onNodeWithText("文件夹同步").performClick()
            compose.waitForText("还没有同步的文件夹")
            compose.onNodeWithText("添加文件夹").performClick()
            // A tree Uri whose document id is 工作 is what a folder pick returns. Files answers the
            // children queries on it from that folder.
            scenario.answerPicker(Intent().setData(DocumentsContract.buildTreeDocumentUri(Files.AUTHORITY, "工作")))
            compose.waitForText("「工作」中有 2 个文件", substring = true)
            compose.onNodeWithText("确认同步").performClick()
            // The import runs after the confirm, so the test waits on the core's list rather than
            // on the page.
            waitFor("导入") { core.listKbFiles(kb).size == 2 }
            assertEquals(listOf("下周.md", "周报.txt"), core.listKbFiles(kb).map { it.displayName }.sorted())
            // A file gone from the folder is told on the next scan.
            File(Files.root, "工作/周报.txt").delete()
            compose.onNodeWithText("立即扫描").performScrollTo().performClick()
            compose.waitForText("1 个文件已不在文件夹中", substring = true)
            compose.onNodeWithText("解除绑定").performScrollTo().performClick()
            // Choosing to delete the imported files as well empties the knowledge base together
            // with the folder list.
            compose.onNodeWithText("同时删除已导入的文件").performClick()
            compose.waitForText("还没有同步的文件夹")
            assertEquals(0, core.listKbFolders().size)
            assertEquals(0, core.listKbFiles(kb).size)
        }
    }

    /** Another app's documents: single files and folder trees, as a documents provider answers them. */
    class Files : ContentProvider() {
        override fun onCreate() = true

        /**
         * A Uri ending in "children" lists the folder named by path segment 3, sorted by name. For
         * a tree children Uri the segments are tree, tree id, document, document id, children, so
         * index 3 is the parent's document id. Any other Uri is read as one document named by its
         * last segment, which decodes an id that holds slashes.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            MatrixCursor(projection ?: arrayOf(Document.COLUMN_DISPLAY_NAME, Document.COLUMN_SIZE)).apply {
                val files = if (uri.lastPathSegment == "children") File(root, uri.pathSegments[3]).listFiles()!!.sortedBy { it.name }
                else listOf(File(root, uri.lastPathSegment!!))
                // Values follow the cursor's column order, and any column not handled below is
                // null.
                for (f in files) addRow(columnNames.map { col ->
                    when (col) {
                        // The id is the path relative to root, so it can be fed back into later
                        // children or document Uris.
                        Document.COLUMN_DOCUMENT_ID -> f.relativeTo(root).path
                        Document.COLUMN_DISPLAY_NAME -> f.name
                        // Every file that is not a directory is reported as plain text.
                        Document.COLUMN_MIME_TYPE -> if (f.isDirectory) Document.MIME_TYPE_DIR else "text/plain"
                        Document.COLUMN_SIZE -> f.length()
                        Document.COLUMN_LAST_MODIFIED -> f.lastModified()
                        else -> null
                    }
                }.toTypedArray())
            }

        override fun getType(uri: Uri) = "text/plain"
        /**
         * Writes are refused: insert returns null, and delete and update report zero rows.
         */
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

        companion object {
            const val AUTHORITY = "other.app.documents"
            /**
             * Set in otherAppFiles before each test. Any read before that throws
             * UninitializedPropertyAccessException.
             */
            lateinit var root: File

            /** Writes [text] as [path]; its bytes are read through the resolver, alone or in its first folder's tree. */
            fun put(path: String, text: String): Uri {
                // Creates the parent folders first, so nested paths such as 工作/计划/下周.md can be
                // written.
                val file = File(root, path).apply { parentFile!!.mkdirs(); writeText(text) }
                // The tree is rooted at the path's first segment. For a path with no slash,
                // substringBefore returns the whole path.
                val tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, path.substringBefore('/'))
                val uri = DocumentsContract.buildDocumentUri(AUTHORITY, path)
                // The same file is registered under both the plain document Uri and the
                // tree-scoped one, so a read works whether the file came from a single pick or a
                // folder scan. Every read opens a new stream.
                for (u in listOf(uri, DocumentsContract.buildDocumentUriUsingTree(tree, path))) {
                    shadowOf(app.contentResolver).registerInputStreamSupplier(u) { file.inputStream() }
                }
                return uri
            }
        }
    }
}
