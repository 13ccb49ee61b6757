/*
 * Draws the settings home screen as one vertically scrolling column of cards. It reads
 * ChatViewModel's state flow only for the credit balance and update availability, and hands every
 * navigation action to caller-supplied callbacks. The sign-in flag comes from the caller, not from
 * the view model, and it decides the account description and whether the credits row exists. The
 * system back gesture and the header's back arrow both call the same onBack.
 */
package com.evlenia.niannian.app.settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.evlenia.niannian.app.AiScreenHeader
import com.evlenia.niannian.app.ChatViewModel
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType
import java.util.Locale

/**
 * Settings home — grouped navigation cards.
 *  - section cards each open a sub-screen
 *  - the About card carries a badge when state.update?.available is true
 *
 * The scrolling Column adds navigationBarsPadding so the last card is not hidden
 * behind the navigation bar.
 */
@Composable
fun SettingsScreen(
    vm: ChatViewModel,
    onOpenSection: (SettingsSection) -> Unit = {},
    onOpenModels: () -> Unit = {},
    onBack: () -> Unit = {},
    // Account entry points. The credits row is only shown when signed in. Both callbacks
    // default to a no-op.
    signedIn: Boolean = false,
    onOpenAccount: () -> Unit = {},
    onOpenCredits: () -> Unit = {},
) {
    // collectAsState recomposes the screen each time the view model emits a new state, so the
    // credit value and the About badge stay current without any manual refresh.
    val state by vm.state.collectAsState()
    val c = NnTheme.colors
    // Back is intercepted only while this composable is on screen, so the gesture and the header
    // arrow leave in the same way.
    BackHandler(onBack = onBack)
    // Modifier order matters here. The status bar padding sits before verticalScroll, so it stays
    // outside the scroll viewport. The navigation bar padding sits after it, so it is added to the
    // end of the scrolled content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(c.canvas)
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .navigationBarsPadding(),
    ) {
        // The header sits inside the scrolling column, so it scrolls away with the cards instead
        // of staying pinned.
        AiScreenHeader(
            title = stringResource(R.string.settings_title),
            onBack = onBack,
        )

        // The horizontal inset applies to the groups and the footer only; the header and the
        // bottom spacer span the full width.
        Column(Modifier.padding(horizontal = nnSpace.s8)) {
            // Account entry at the top of settings; the credits balance sits just below it
            // (signed-in only).
            SettingsGroupHeader(stringResource(R.string.settings_home_group_account))
            SettingsCard {
                val accountTitle = stringResource(R.string.settings_group_account)
                // The same row title is paired with one of two descriptions, picked by the
                // caller's signedIn flag.
                val accountDesc = stringResource(
                    if (signedIn) R.string.settings_account_status else R.string.settings_account_signed_out,
                )
                SettingNavRow(title = accountTitle, desc = accountDesc, onClick = onOpenAccount, icon = R.drawable.ic_person)
                // The divider is emitted only together with the credits row, so a signed-out card
                // ends without a stray divider.
                if (signedIn) {
                    SettingsCardDivider()
                    val creditsTitle = stringResource(R.string.credits_title)
                    val creditsDesc = stringResource(R.string.settings_credits_desc)
                    val credits = state.credits
                    // Locale.US fixes comma grouping whatever the device locale is, so 1234567
                    // remaining becomes "1,234,567". A null credits value passes null as the row
                    // value.
                    val creditsValue = credits?.let { "%,d".format(Locale.US, it.remaining) }
                    SettingNavRow(title = creditsTitle, desc = creditsDesc, onClick = onOpenCredits, value = creditsValue, icon = R.drawable.ic_toll)
                }
            }

            // Feature sections.
            SettingsGroupHeader(stringResource(R.string.settings_home_group_features))
            SettingsCard {
                val title = stringResource(R.string.settings_cat_assistant)
                val desc = stringResource(R.string.settings_cat_assistant_desc)
                // Each section row sends its own SettingsSection constant through the single
                // shared onOpenSection callback.
                SettingNavRow(title = title, desc = desc, onClick = { onOpenSection(SettingsSection.ASSISTANT) }, icon = R.drawable.ic_chat)
                SettingsCardDivider()
                val kbTitle = stringResource(R.string.settings_cat_kb)
                val kbDesc = stringResource(R.string.settings_cat_kb_desc)
                SettingNavRow(title = kbTitle, desc = kbDesc, onClick = { onOpenSection(SettingsSection.KNOWLEDGE) }, icon = R.drawable.ic_book)
                SettingsCardDivider()
                val voiceTitle = stringResource(R.string.settings_cat_voice)
                val voiceDesc = stringResource(R.string.settings_cat_voice_desc)
                SettingNavRow(title = voiceTitle, desc = voiceDesc, onClick = { onOpenSection(SettingsSection.VOICE) }, icon = R.drawable.ic_waveform)
                SettingsCardDivider()
                val privacyTitle = stringResource(R.string.settings_cat_privacy)
                val privacyDesc = stringResource(R.string.settings_cat_privacy_desc)
                SettingNavRow(title = privacyTitle, desc = privacyDesc, onClick = { onOpenSection(SettingsSection.PRIVACY) }, icon = R.drawable.ic_memory)
                SettingsCardDivider()
                val syncTitle = stringResource(R.string.settings_cat_sync)
                val syncDesc = stringResource(R.string.settings_cat_sync_desc)
                SettingNavRow(title = syncTitle, desc = syncDesc, onClick = { onOpenSection(SettingsSection.SYNC) }, icon = R.drawable.ic_refresh)
                SettingsCardDivider()
                val llmTitle = stringResource(R.string.settings_llm_service)
                val llmDesc = stringResource(R.string.settings_llm_service_desc)
                SettingNavRow(title = llmTitle, desc = llmDesc, onClick = { onOpenSection(SettingsSection.LLM_SERVICE) }, icon = R.drawable.ic_link)
                SettingsCardDivider()
                val modelsTitle = stringResource(R.string.models_title)
                val modelsDesc = stringResource(R.string.settings_models_desc)
                // Models is the one feature row that uses a dedicated callback instead of a
                // SettingsSection value.
                SettingNavRow(title = modelsTitle, desc = modelsDesc, onClick = onOpenModels, icon = R.drawable.ic_chip)
            }
            // This spacer separates the feature card from the About card, which has no group
            // header of its own.
            Spacer(Modifier.size(nnSpace.s10))
            // App info + update badge in one card.
            SettingsCard {
                val title = stringResource(R.string.settings_cat_about)
                val desc = stringResource(R.string.settings_cat_about_desc)
                // The displayed value is a fixed string literal and is not read from state. The ==
                // true comparison turns a null update, or a null or false available, into no
                // badge.
                SettingNavRow(
                    title = title, desc = desc, onClick = { onOpenSection(SettingsSection.ABOUT) },
                    value = "1.9.0",
                    showBadge = state.update?.available == true,
                    icon = R.drawable.ic_info,
                )
            }

            // Centered footer note.
            Text(
                text = stringResource(R.string.settings_footer_ai),
                modifier = Modifier.fillMaxWidth().padding(top = nnSpace.s10),
                color = c.ink3,
                textAlign = TextAlign.Center,
                style = nnType.caption,
            )
        }
        // The bottom spacer sits outside the padded column but inside the scroll, so it adds
        // trailing space after the footer.
        Spacer(Modifier.size(nnSpace.s12))
    }
}
