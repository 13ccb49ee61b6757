package com.evlenia.niannian.app

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: runs MainActivity as a launcher starts it (MAIN / LAUNCHER, a new task), over the
 * native core stand-in, then saves a PNG of the window to `app/target/start-app.png` and prints the texts on screen.
 * It does the host's part only: nothing is clicked. Extras for the deep links come from `-Dstart.extras=a,b`, each
 * passed as a boolean extra set to true (`open_tasks`, `open_chat`, `from_wake_word`,
 * `com.evlenia.niannian.app.extra.OPEN_AUTH`, `com.evlenia.niannian.app.extra.OPEN_WORKBENCH`).
 * Not a test: surefire's default patterns leave it out of `mvn verify`.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val intent = Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(app, MainActivity::class.java.name)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        val extras = System.getProperty("start.extras").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
        extras.forEach { intent.putExtra(it, true) }
        println("Launching MainActivity (MAIN / LAUNCHER), extras: $extras")
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            compose.waitForIdle()
            compose.mainClock.advanceTimeBy(2_000)
            compose.waitForIdle()
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val png = File("target/start-app.png").absoluteFile
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Window (${view.width}x${view.height}) saved to $png")
            }
            println("Texts on screen:")
            compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { printTexts(it, 1) }
        }
    }

    private fun printTexts(node: SemanticsNode, depth: Int) {
        val c = node.config
        val texts = c.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(c.getOrNull(SemanticsProperties.EditableText)?.text?.let { "[$it]" }) +
            c.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "($it)" }
        if (texts.isNotEmpty()) println("  ".repeat(depth) + texts.joinToString(" "))
        node.children.forEach { printTexts(it, if (texts.isEmpty()) depth else depth + 1) }
    }
}
