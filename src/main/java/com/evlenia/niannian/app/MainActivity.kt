package com.evlenia.niannian.app

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.mutableIntStateOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.evlenia.niannian.app.auth.AuthCoordinator
import com.evlenia.niannian.app.auth.AuthTokenProvider
import com.evlenia.niannian.app.auth.AuthViewModel
import com.evlenia.niannian.app.ui.theme.AiChatTheme
import com.evlenia.niannian.platform.CoreProvider
import com.evlenia.niannian.platform.ReminderPermissions
import java.util.Locale
import kotlinx.coroutines.launch

private const val PREFS_PRIVACY = "privacy_consent"
private const val KEY_PRIVACY_VERSION = "accepted_version"
private const val PRIVACY_CONSENT_VERSION = 1
private const val PREFS_UI_HINTS = "ui_hints"
private const val KEY_NAV_HINT_DONE = "nav_drawer_hint_done"

/**
 * A missing key reads as 0, so a fresh install is not granted. Raising PRIVACY_CONSENT_VERSION
 * makes older stored versions fail.
 */
fun privacyConsentGranted(context: Context): Boolean =
    context.getSharedPreferences(PREFS_PRIVACY, Context.MODE_PRIVATE)
        .getInt(KEY_PRIVACY_VERSION, 0) >= PRIVACY_CONSENT_VERSION

class MainActivity : ComponentActivity() {
    private var initialized = false
    internal val viewModel: ChatViewModel by viewModels { ChatViewModel.factory(applicationContext) }

    /** Auth state owned by the Activity, so authorization launch commands are
     *  collected from the Activity's lifecycle rather than from a single tab. */
    internal val authViewModel: AuthViewModel by viewModels()

    /** 通知权限是运行时权限，launcher 须在此注册（不可在 Composable 内调用）。
     *  回调不阻塞主流程：用户拒绝后照常进行。 */
    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {}

    /** 深链请求打开任务：用递增计数而非布尔，重复请求也能被观察到。 */
    internal val openTasksRequest = mutableIntStateOf(0)

    /** 深链请求打开对话页。同 openTasksRequest 用递增计数。 */
    internal val openChatRequest = mutableIntStateOf(0)

    /** Deep link asking to open the auth section. Counter-based like
     *  [openTasksRequest]. */
    internal val openAuthRequest = mutableIntStateOf(0)

    /** Deep link asking to open the workbench. */
    internal val openWorkbenchRequest = mutableIntStateOf(0)

    /**
     * This stays CHAT until initAfterConsent sets it from the wake flag or the stored landing.
     */
    internal var coldStartTab: MainTab = MainTab.CHAT
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Without consent, nothing past edge-to-edge setup runs. The core, auth collection and
        // deep links wait for initAfterConsent.
        if (!privacyConsentGranted(this)) {
            showPrivacyConsentGate()
            return
        }
        initAfterConsent()
    }

    private fun showPrivacyConsentGate() {
        setContent {
            AiChatTheme {
                PrivacyConsentGate(this).Content()
            }
        }
    }

    /** Initializes the core only after privacy consent has been granted. */
    internal fun initAfterConsent() {
        // Startup runs at most once per activity instance. A repeat call would add a second
        // authorization collector and replace the content a second time.
        if (initialized) return
        initialized = true
        val fromWake = intent?.getBooleanExtra("from_wake_word", false) == true
        if (fromWake) viewModel.landHomeForWake()
        // A wake launch always lands on CHAT, whatever the stored cold-start landing says.
        coldStartTab = if (fromWake) MainTab.CHAT else viewModel.coldStartLanding.tab()
        if (fromWake) handleWake()
        // Collect authorization launch commands while the activity is resumed.
        lifecycleScope.launch {
            // Commands are collected only while the activity is resumed. Collection stops on pause
            // and starts again on the next resume.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                launch {
                    authViewModel.authorizationIntents.collect { command ->
                        if (!authViewModel.isAuthorizationLaunchCurrent(command)) return@collect
                        // A false return from launchAuthorization and a thrown exception are both
                        // reported as a failure for the command's operationId.
                        runCatching {
                            check(authViewModel.launchAuthorization(command))
                        }.onFailure {
                            authViewModel.authorizationLaunchFailed(command.operationId)
                        }
                    }
                }
            }
        }

        val core = CoreProvider.get(applicationContext)
        // Forward the system locale to the core.
        core.setLanguage(Locale.getDefault().toLanguageTag())
        // The core obtains auth tokens through the auth coordinator.
        core.setTokenProvider(AuthTokenProvider(AuthCoordinator.get(application)))
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memInfo = ActivityManager.MemoryInfo().also { am.getMemoryInfo(it) }
        val features = HardwareProbe.cpuFeatures()
        // totalMem is in bytes, so dividing by 1024 * 1024 gives MiB. For example, 8589934592
        // bytes becomes 8192. The flags are matched against the CPU feature names: dot product,
        // half-precision float (asimdhp or fphp) and int8 matrix multiply.
        core.setDeviceHardware(
            (memInfo.totalMem / (1024 * 1024)).toULong(),
            features.contains("asimddp"),
            features.contains("asimdhp") || features.contains("fphp"),
            features.contains("i8mm"),
        )
        // 设备档位取决于刚报的硬件，报过之后再读。
        viewModel.refreshDeviceTier()
        // This release's version and its embedded release notes, handed to the core.
        core.setAppVersion(1151L)
        // A missing or unreadable release-notes resource is logged, and startup continues.
        runCatching {
            resources.openRawResource(R.raw.release_notes).bufferedReader().use { core.setReleaseNotes(it.readText()) }
        }.onFailure { Log.w("MainActivity", "读取内嵌更新说明失败", it) }
        viewModel.loadWhatsNew()
        // Background update check on launch.
        viewModel.checkUpdate(false)
        // 管家人格：按核心能力回显可用标志。
        viewModel.setButlerAvailable(core.butlerAvailable())
        // 预热知识库列表。
        viewModel.refreshKbs()
        // 重新注册地理围栏；失败时静默忽略。
        runCatching { core.rearmGeofences() }

        // 首启 onboarding 待完成时跳过启动期权限请求；读取失败按已完成处理。
        val onboardingPending = runCatching { !core.onboardingDone() }.getOrDefault(false)
        val prefs = getSharedPreferences("ui_hints", Context.MODE_PRIVATE)
        if (onboardingPending) {
            // onboarding 待完成时将抽屉提示标记为已展示
            prefs.edit().putBoolean("nav_drawer_hint_done", true).apply()
        }
        // While onboarding is pending, the notification prompt is deferred. It is raised when the
        // onboarding finishes.
        if (!onboardingPending) requestStartupPermissions()

        // Deep link: open tasks.
        if (intent?.getBooleanExtra("open_tasks", false) == true) openTasksRequest.intValue++

        // 深链：打开对话页，并清除 extra。
        if (intent?.getBooleanExtra("open_chat", false) == true) {
            // The extra is removed so later reads of getIntent() do not trigger the request again.
            openChatRequest.intValue++
            intent?.removeExtra("open_chat")
        }

        // Deep link: open the auth section. Same counter-based mechanism as
        // open_tasks above.
        if (intent?.getBooleanExtra(EXTRA_OPEN_AUTH, false) == true) {
            openAuthRequest.intValue++
            intent?.removeExtra(EXTRA_OPEN_AUTH)
        }

        if (intent?.getBooleanExtra(EXTRA_OPEN_WORKBENCH, false) == true) openWorkbenchRequest.intValue++

        setContent {
            AiChatTheme {
                ConsentSurfaceContent(this, onboardingPending, prefs)()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        // The new intent's extras are read directly below. Each one bumps its counter so that
        // repeated deep links are observed.
        super.onNewIntent(intent)
        // Keep getIntent() in sync with the latest intent.
        setIntent(intent)
        // Extras that arrive before consent are dropped here rather than queued.
        if (!initialized) return
        if (intent.getBooleanExtra("from_wake_word", false)) handleWake()
        if (intent.getBooleanExtra("open_tasks", false)) openTasksRequest.intValue++
        if (intent.getBooleanExtra("open_chat", false)) {
            openChatRequest.intValue++
            intent.removeExtra("open_chat")
        }
        if (intent.getBooleanExtra(EXTRA_OPEN_WORKBENCH, false)) openWorkbenchRequest.intValue++
        if (intent.getBooleanExtra(EXTRA_OPEN_AUTH, false)) {
            openAuthRequest.intValue++
            intent.removeExtra(EXTRA_OPEN_AUTH)
        }
    }

    /** Raises the activity above the lock screen and turns the screen on, then
     *  forwards the wake word to the view model. */
    private fun handleWake() {
        // setShowWhenLocked and setTurnScreenOn exist from API 27. Older releases need the
        // deprecated window flags instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true); setTurnScreenOn(true)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
        }
        viewModel.onWakeWord()
    }

    /** Requests the notification permission on Android 13+ when it is missing. */
    internal fun requestStartupPermissions() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that, no request is
        // made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            !ReminderPermissions.hasNotificationPermission(this)
        ) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    companion object {
        /** 打开授权页的 intent extra */
        const val EXTRA_OPEN_AUTH = "com.evlenia.niannian.app.extra.OPEN_AUTH"

        /** 打开工作台的 intent extra */
        const val EXTRA_OPEN_WORKBENCH = "com.evlenia.niannian.app.extra.OPEN_WORKBENCH"
    }
}
