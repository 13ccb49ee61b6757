/*
 * When the chat request counter is positive, this forces the UI back to the chat tab. It hides
 * every full-screen and settings destination and closes the auth dialog, dropping its legal
 * acceptance and deferred post-login action. It then asks the view model to cancel task editing
 * and finally zeroes the activity's chat request counter.
 */
package com.evlenia.niannian.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.evlenia.niannian.app.settings.SettingsSection

/**
 * Clears any open non-chat destination when another surface requests Chat.
 */
internal class ChatRequestResetJob(
    private val activity: MainActivity,
    private val chatRequest: MutableIntState,
    private val showOnboarding: MutableState<Boolean>,
    private val showTour: MutableState<Boolean>,
    private val showModels: MutableState<Boolean>,
    private val showMemories: MutableState<Boolean>,
    private val showKnowledge: MutableState<Boolean>,
    private val showFolderSync: MutableState<Boolean>,
    private val showContacts: MutableState<Boolean>,
    private val showTasks: MutableState<Boolean>,
    private val selectedTab: MutableState<MainTab>,
    private val showSettings: MutableState<Boolean>,
    private val settingsSection: MutableState<SettingsSection?>,
    private val showAccount: MutableState<Boolean>,
    private val showCredits: MutableState<Boolean>,
    private val showPlans: MutableState<Boolean>,
    private val showAgreements: MutableState<Boolean>,
    private val showAppPermissions: MutableState<Boolean>,
    private val legalDoc: MutableState<LegalDoc?>,
    private val showAuth: MutableState<Boolean>,
    private val authLegalAccepted: MutableState<Boolean>,
    private val pendingAfterLogin: MutableState<(() -> Unit)?>,
) {
    fun run() {
        // A zero or negative counter means nothing is pending, so no state is touched and the
        // counter is left as it is.
        if (chatRequest.intValue <= 0) return
        showOnboarding.value = false
        showTour.value = false
        showModels.value = false
        showMemories.value = false
        showKnowledge.value = false
        showFolderSync.value = false
        showContacts.value = false
        showTasks.value = false
        selectedTab.value = MainTab.CHAT
        showSettings.value = false
        settingsSection.value = null
        showAccount.value = false
        showCredits.value = false
        showPlans.value = false
        showAgreements.value = false
        showAppPermissions.value = false
        legalDoc.value = null
        showAuth.value = false
        // Resetting these together with the auth dialog means a later login starts with terms
        // unaccepted and no queued action to run after sign-in.
        authLegalAccepted.value = false
        pendingAfterLogin.value = null
        activity.viewModel.cancelEditTask()
        // Zeroing happens last, so the request is marked as handled only after every reset above
        // has been applied.
        activity.openChatRequest.intValue = 0
    }
}
