package com.evlenia.niannian.app

import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.evlenia.niannian.app.auth.AuthUiState

/**
 * 同意之后的根内容：界面在前台时跑登录相关的收集（[runAuthConsentLoop]），页面交给 [AfterConsentContent]。
 */
@Composable
internal fun InitAfterConsentContent(
    activity: MainActivity,
    needOnboarding: Boolean,
    hintPrefs: SharedPreferences,
) {
    LaunchedEffect(activity) {
        // Same window as the activity's own authorization collector: it stops on pause and starts
        // again on the next resume.
        activity.repeatOnLifecycle(Lifecycle.State.RESUMED) { runAuthConsentLoop(activity) }
    }
    AfterConsentContent(activity, needOnboarding, hintPrefs)
}

/** 跟随登录态：每次变化都告诉对话的视图模型当前是否已登录。 */
internal suspend fun watchAuthSession(activity: MainActivity) {
    activity.authViewModel.state.collect { activity.viewModel.setSignedIn(it is AuthUiState.SignedIn) }
}
