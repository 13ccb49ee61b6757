package com.evlenia.niannian.app

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import com.evlenia.niannian.app.ui.theme.AiChatTheme
import com.evlenia.niannian.platform.freshCore
import com.talsania.core.ChatCore
import kotlin.coroutines.ContinuationInterceptor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The tasks, task detail, contacts and memories pages as AfterConsentContent switches between them (same arguments,
 * ChatViewModel from its factory over the stand-in core), on a plain activity while the hub and MainActivity's
 * drawer are not in the build. To be moved to start from MainActivity once they are.
 */
internal object PageHost {
    enum class Page { TASKS, CONTACTS, MEMORIES }

    /** A new process's core, for seeding what the user already has. */
    fun core(): ChatCore = freshCore(RuntimeEnvironment.getApplication())

    private var shown: ActivityController<ComponentActivity>? = null

    fun open(page: Page): ChatViewModel {
        // Compose's main dispatcher lives for the process: a dispatch still queued when an earlier test's looper was
        // reset (a test that ended without running its main looper) leaves it waiting for a message that is gone.
        val main = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        (AndroidUiDispatcher::class.java.getDeclaredField("dispatchCallback").apply { isAccessible = true }.get(main) as Runnable).run()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().also { shown = it }.get()
        val vm = ViewModelProvider(activity, ChatViewModel.factory(activity))[ChatViewModel::class.java]
        activity.setContent {
            AiChatTheme {
                val state by vm.state.collectAsState()
                var contacts by remember { mutableStateOf(page == Page.CONTACTS) }
                when {
                    contacts -> ContactsScreen(vm, onBack = { contacts = false })
                    state.editingTask != null -> TaskDetailScreen(vm, onOpenContacts = { contacts = true })
                    page == Page.MEMORIES -> MemoriesScreen(vm, onBack = {})
                    else -> TasksScreen(vm, onBack = {})
                }
            }
        }
        return vm
    }

    /**
     * Leaves the page and runs what that leaves on the main looper: work still queued when Robolectric resets the
     * looper is dropped, Compose's global snapshot notifications then never run again and every later test waits
     * for idle in vain.
     */
    fun close() {
        shown?.pause()?.stop()?.destroy()
        shown = null
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The text field showing [hint] while empty. */
    fun ComposeTestRule.field(hint: String): SemanticsNodeInteraction = onNode(hasSetTextAction() and hasText(hint))

    /** Scrolls the page's list until the row showing [text] is in it. */
    fun ComposeTestRule.scrollTo(text: String): SemanticsNodeInteraction {
        onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
        return onNodeWithText(text)
    }
}
