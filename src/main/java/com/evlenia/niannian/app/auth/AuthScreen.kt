/*
 * Renders the sign-in gate as Compose UI from an AuthUiState and an optional OtpCodeUi supplied by
 * the caller, and reports user actions back through callbacks instead of signing in itself.
 * AuthScreen owns the form state: the mode, the typed inputs, the consent flag and any action
 * waiting on consent. It shows exactly one body: the partition-switch prompt, a busy spinner, or
 * the one-time-code or password form with an optional WeChat button and a consent row. Every
 * action that needs legal consent passes one gate: if the box is unchecked, the action is parked,
 * a dialog asks for consent, and agreeing replays the action. The private helpers lay out these
 * blocks, build the linked legal text and map state and failure values to string resources.
 */
package com.evlenia.niannian.app.auth

import android.os.SystemClock
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.AiChip
import com.evlenia.niannian.app.ui.AiOutlineButton
import com.evlenia.niannian.app.ui.AiPrimaryButton
import com.evlenia.niannian.app.ui.AiTextButton
import com.evlenia.niannian.app.ui.ErrorBanner
import com.evlenia.niannian.app.ui.HairlineDivider
import com.evlenia.niannian.app.ui.NnTextField
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType
import kotlinx.coroutines.delay

/**
 * Matches exactly eleven ASCII digits starting with 1, such as "12345678901". OtpBlock trims only
 * the ends, so inner spaces or a "+86" prefix make the match fail.
 */
private val CN_PHONE = Regex("^1[0-9]{10}$")
private val UI_EMAIL = Regex("^\\S+@\\S+\\.\\S+$")

/**
 * Every call site here passes true as the trailing Boolean of onRequestOtpCode, onOtpSignIn and
 * onWechatAuthorize. Consent is enforced in this composable before those callbacks fire, so
 * callers receive them only after consent was given or granted in the dialog.
 */
@Composable
internal fun AuthScreen(
    state: AuthUiState,
    otpCode: OtpCodeUi?,
    onRequestOtpCode: (OtpChannel, String, Boolean) -> Unit,
    onOtpSignIn: (OtpChannel, String, String, Boolean) -> Unit,
    onPasswordSignIn: (String, String) -> Unit,
    onOpenHostedPage: () -> Unit,
    wechatEnabled: Boolean,
    legalAccepted: Boolean,
    onLegalAcceptedChange: (Boolean) -> Unit,
    onWechatAuthorize: (Boolean) -> Unit,
    onOpenTerms: () -> Unit,
    onOpenPrivacy: () -> Unit,
    onConfirmPartitionSwitch: () -> Unit,
    onCancelPartitionSwitch: () -> Unit,
) {
    val colors = NnTheme.colors
    // SendingOtpCode is not a busy state, so the form stays visible while a code is being sent;
    // only the button labels and enabled flags react, through sendingCode.
    val busy = state.isBusy()
    val sendingCode = state is AuthUiState.SendingOtpCode
    // A failure is read only from SignedOut. Any other state yields null, so the error banner
    // disappears as soon as a new attempt moves the state on.
    val failure = (state as? AuthUiState.SignedOut)?.failure
    val partitionSwitch = failure == AuthFailure.PARTITION_SWITCH_REQUIRED
    var mode by rememberSaveable { mutableStateOf(AuthMode.PHONE) }
    var phone by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    // code, account and password use plain remember, so they reset to empty when the activity is
    // recreated. mode, phone and email use rememberSaveable and survive recreation.
    var code by remember { mutableStateOf("") }
    var account by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Keying on legalAccepted re-creates the local flag whenever the caller's value changes.
    // Between such changes, taps on the checkbox show up immediately through the local copy.
    var agreedLegal by rememberSaveable(legalAccepted) { mutableStateOf(legalAccepted) }
    // When non-null, this holds the action blocked on consent and makes the consent dialog appear.
    // Clearing it closes the dialog.
    var pendingConsentAction by rememberSaveable { mutableStateOf<ConsentAction?>(null) }
    val keyboard = LocalSoftwareKeyboardController.current
    // channel is null only in PASSWORD mode. The requireNotNull in the body and the null checks in
    // the consent replay rely on this.
    val channel = when (mode) {
        AuthMode.PHONE -> OtpChannel.PHONE
        AuthMode.EMAIL -> OtpChannel.EMAIL
        AuthMode.PASSWORD -> null
    }
    // The target is trimmed before it is sent. Password mode yields "", which no path sends,
    // because the replay requires a non-null channel.
    val target = when (mode) {
        AuthMode.PHONE -> phone.trim()
        AuthMode.EMAIL -> email.trim()
        AuthMode.PASSWORD -> ""
    }
    // When no code has been sent, the end time is 0, so the first pass computes a negative
    // remainder and the loop stops at once with 0.
    val cooldownEndMs = otpCode?.cooldownEndElapsedMs ?: 0L
    var cooldownSeconds by remember { mutableIntStateOf(0) }
    // Keying on the end time cancels the running countdown and starts a new one each time a fresh
    // code brings a new cooldownEndElapsedMs.
    LaunchedEffect(cooldownEndMs) {
        while (true) {
            // This is a ceiling to whole seconds against the elapsedRealtime clock, so the end
            // time must be on that same clock. With 4,200 ms left, (4200+999)/1000 = 5; with 1 ms
            // left it gives 1; once the end has passed the value is 0 or less and is coerced to 0.
            val remaining = ((cooldownEndMs - SystemClock.elapsedRealtime() + 999L) / 1000L).toInt().coerceAtLeast(0)
            cooldownSeconds = remaining
            if (remaining <= 0) break
            // Polling every 500 ms, half the display unit, keeps the shown number from lagging a
            // whole second behind the true remainder.
            delay(500L)
        }
    }
    // The countdown only applies to the channel the last code was sent through.
    val visibleCooldown = if (otpCode?.channel == channel) cooldownSeconds else 0

    // The dialog is composed outside the Column, so it overlays whichever body is showing.
    pendingConsentAction?.let { action ->
        ConsentPromptDialog(
            bodyRes = when {
                // WeChat is tested first, so it gets the general body in any mode. Otherwise the
                // text follows the channel, and a null channel falls through to the phone text.
                action == ConsentAction.WECHAT -> R.string.auth_consent_required_body
                channel == OtpChannel.EMAIL -> R.string.auth_consent_required_body_email
                else -> R.string.auth_consent_required_body_phone
            },
            onAgree = {
                pendingConsentAction = null
                agreedLegal = true
                onLegalAcceptedChange(true)
                when (action) {
                    ConsentAction.WECHAT -> onWechatAuthorize(true)
                    // The replay reads channel, target and code when Agree is tapped, not when the
                    // action was parked. A null channel turns it into a no-op.
                    ConsentAction.OTP_CODE -> if (channel != null) onRequestOtpCode(channel, target, true)
                    ConsentAction.OTP_SIGN_IN ->
                        if (channel != null) onOtpSignIn(channel, target, code.trim(), true)
                }
            },
            onDismiss = { pendingConsentAction = null },
            onOpenTerms = onOpenTerms,
            onOpenPrivacy = onOpenPrivacy,
        )
    }

    // The inset paddings come before verticalScroll, so they stay fixed outside the scrolled
    // content. imePadding shrinks the viewport so the fields can scroll above the keyboard.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.canvas)
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = nnSpace.s12, vertical = nnSpace.s12),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        GateHeader()
        Spacer(Modifier.height(nnSpace.s16))
        // Priority order: a required partition switch hides everything else, then a busy state
        // shows only the spinner, and only otherwise is the form shown.
        when {
            partitionSwitch -> PartitionSwitchBlock(
                copy = stringResource(R.string.auth_partition_switch_message),
                onConfirm = onConfirmPartitionSwitch,
                onCancel = onCancelPartitionSwitch,
            )
            busy -> BusyBlock(text = stringResource(state.progressResource()))
            else -> {
                when (mode) {
                    AuthMode.PHONE, AuthMode.EMAIL -> {
                        // This smart-casts channel to non-null, because this branch covers only
                        // PHONE and EMAIL.
                        requireNotNull(channel)
                        // The account field switches between the phone and email strings, so each
                        // keeps its own text across a channel toggle. The code field is shared by
                        // both channels.
                        OtpBlock(
                            channel = channel,
                            account = if (mode == AuthMode.PHONE) phone else email,
                            onAccountChange = {
                                if (mode == AuthMode.PHONE) phone = it else email = it
                            },
                            code = code,
                            onCodeChange = { code = it },
                            failure = failure,
                            cooldownSeconds = visibleCooldown,
                            sending = sendingCode,
                            onSendCode = {
                                if (agreedLegal) onRequestOtpCode(channel, target, true)
                                else pendingConsentAction = ConsentAction.OTP_CODE
                            },
                            onSignIn = {
                                keyboard?.hide()
                                if (agreedLegal) {
                                    // The keyboard is hidden before the consent check, so it is
                                    // also dismissed when the dialog opens instead of a sign-in.
                                    onOtpSignIn(channel, target, code.trim(), true)
                                } else {
                                    pendingConsentAction = ConsentAction.OTP_SIGN_IN
                                }
                            },
                            onSwitchChannel = {
                                mode = if (mode == AuthMode.PHONE) AuthMode.EMAIL else AuthMode.PHONE
                            },
                            onSwitchToPassword = { mode = AuthMode.PASSWORD },
                        )
                    }
                    AuthMode.PASSWORD -> {
                        // The account is trimmed on submit but the password is passed exactly as
                        // typed. Password sign-in skips the consent gate.
                        PasswordBlock(
                            account = account,
                            onAccountChange = { account = it },
                            password = password,
                            onPasswordChange = { password = it },
                            failure = failure,
                            sending = sendingCode,
                            onSubmit = {
                                keyboard?.hide()
                                onPasswordSignIn(account.trim(), password)
                            },
                            onOpenHostedPage = onOpenHostedPage,
                            onSwitchToPhone = { mode = AuthMode.PHONE },
                        )
                    }
                }
                // The WeChat option is shown in all three modes when enabled, after the
                // mode-specific block.
                if (wechatEnabled) {
                    Spacer(Modifier.height(nnSpace.s12))
                    OrDivider()
                    Spacer(Modifier.height(nnSpace.s12))
                    // Only sendingCode disables the button. Every other busy state already
                    // replaces the whole form with BusyBlock.
                    AiOutlineButton(
                        text = stringResource(R.string.auth_wechat_action),
                        onClick = {
                            if (agreedLegal) onWechatAuthorize(true) else pendingConsentAction = ConsentAction.WECHAT
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !sendingCode,
                    )
                }
                Spacer(Modifier.height(nnSpace.s2))
                // Each toggle updates the local copy and reports the new value upward. Unchecking
                // is never gated.
                ConsentRow(
                    checked = agreedLegal,
                    onCheckedChange = {
                        agreedLegal = it
                        onLegalAcceptedChange(it)
                    },
                    onOpenTerms = onOpenTerms,
                    onOpenPrivacy = onOpenPrivacy,
                )
            }
        }
    }
}

/**
 * Draws the logo and title row, two chips whose strings take the assistant names as format
 * arguments, and an explainer line.
 */
@Composable
private fun GateHeader() {
    val colors = NnTheme.colors
    Row(verticalAlignment = Alignment.CenterVertically) {
        Image(
            painter = painterResource(R.drawable.niannian_logo),
            contentDescription = null,
            modifier = Modifier.size(52.dp),
        )
        Text(
            text = stringResource(R.string.auth_title),
            color = colors.ink1,
            style = nnType.display,
        )
    }
    Spacer(Modifier.height(nnSpace.s8))
    Row(
        horizontalArrangement = Arrangement.spacedBy(nnSpace.s4),
        verticalAlignment = Alignment.Top,
    ) {
        AiChip(stringResource(R.string.auth_gate_online_chip, stringResource(R.string.assistant_general_name)))
        AiChip(stringResource(R.string.auth_gate_local_chip, stringResource(R.string.assistant_butler_name)))
    }
    Spacer(Modifier.height(nnSpace.group))
    Text(
        text = stringResource(R.string.auth_gate_explainer),
        color = colors.ink2,
        style = nnType.bodySm,
    )
}

/**
 * Draws the account field, the code field with its send button, the auto-register hint, an
 * optional error banner, the submit button and the links to switch channel or switch to password.
 * Validity is recomputed on each recomposition from the raw inputs.
 */
@Composable
private fun OtpBlock(
    channel: OtpChannel,
    account: String,
    onAccountChange: (String) -> Unit,
    code: String,
    onCodeChange: (String) -> Unit,
    failure: AuthFailure?,
    cooldownSeconds: Int,
    sending: Boolean,
    onSendCode: () -> Unit,
    onSignIn: () -> Unit,
    onSwitchChannel: () -> Unit,
    onSwitchToPassword: () -> Unit,
) {
    val colors = NnTheme.colors
    // Validation runs on the trimmed account, so " 12345678901 " still passes the phone check.
    val accountOk = when (channel) {
        OtpChannel.PHONE -> CN_PHONE.matches(account.trim())
        OtpChannel.EMAIL -> UI_EMAIL.matches(account.trim())
    }
    // A code is 4 to 8 digits.
    val codeOk = code.trim().length in 4..8 && code.trim().all { it.isDigit() }
    // ImeAction.Next with a no-op onDone means the keyboard action here only moves focus on to the
    // code field.
    AuthField(
        value = account,
        onValueChange = onAccountChange,
        label = stringResource(if (channel == OtpChannel.PHONE) R.string.auth_phone_label else R.string.auth_email_label),
        hint = stringResource(if (channel == OtpChannel.PHONE) R.string.auth_phone_hint else R.string.auth_email_hint),
        keyboardType = if (channel == OtpChannel.PHONE) KeyboardType.Phone else KeyboardType.Email,
        imeAction = ImeAction.Next,
        onDone = {},
    )
    Spacer(Modifier.height(nnSpace.s6))
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(nnSpace.s4),
        verticalAlignment = Alignment.Bottom,
    ) {
        // The weight lets the code field take all the width the send button leaves free.
        Box(modifier = Modifier.weight(1f)) {
            AuthField(
                value = code,
                onValueChange = onCodeChange,
                label = stringResource(R.string.auth_phone_code_label),
                hint = stringResource(
                    if (channel == OtpChannel.PHONE) R.string.auth_phone_code_hint else R.string.auth_email_code_hint
                ),
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Done,
                onDone = onSignIn,
            )
        }
        // Sending takes priority over the countdown: with a send in flight and 30 seconds left,
        // the label still reads as sending.
        val codeLabel = when {
            sending -> stringResource(R.string.auth_phone_code_sending)
            cooldownSeconds > 0 -> stringResource(R.string.auth_phone_code_countdown, cooldownSeconds)
            else -> stringResource(R.string.auth_phone_code_get)
        }
        // A code can be requested only for a valid account, after the cooldown ends, and while no
        // send is in flight.
        AiOutlineButton(
            text = codeLabel,
            onClick = onSendCode,
            enabled = accountOk && cooldownSeconds <= 0 && !sending,
        )
    }
    Spacer(Modifier.height(nnSpace.s3))
    Text(
        text = stringResource(
            if (channel == OtpChannel.PHONE) R.string.auth_phone_auto_register_hint
            else R.string.auth_email_auto_register_hint
        ),
        color = colors.ink3,
        style = nnType.caption,
    )
    // Any SignedOut failure shows here as a banner using messageResource.
    if (failure != null) {
        Spacer(Modifier.height(nnSpace.s6))
        ErrorBanner(stringResource(failure.messageResource()))
    }
    Spacer(Modifier.height(nnSpace.s8))
    // Both the account and the code must pass their checks before the button enables.
    AiPrimaryButton(
        text = stringResource(R.string.auth_phone_submit),
        onClick = onSignIn,
        modifier = Modifier.fillMaxWidth(),
        enabled = accountOk && codeOk && !sending,
    )
    SplitLinks {
        AiTextButton(
            text = stringResource(if (channel == OtpChannel.PHONE) R.string.auth_mode_email else R.string.auth_mode_phone),
            onClick = onSwitchChannel,
        )
        AiTextButton(
            text = stringResource(R.string.auth_mode_password),
            onClick = onSwitchToPassword,
        )
    }
}

/**
 * Draws the account and password fields, an optional error banner, the submit button, a link back
 * to phone mode and two links that both open the hosted page.
 */
@Composable
private fun PasswordBlock(
    account: String,
    onAccountChange: (String) -> Unit,
    password: String,
    onPasswordChange: (String) -> Unit,
    failure: AuthFailure?,
    sending: Boolean,
    onSubmit: () -> Unit,
    onOpenHostedPage: () -> Unit,
    onSwitchToPhone: () -> Unit,
) {
    AuthField(
        value = account,
        onValueChange = onAccountChange,
        label = stringResource(R.string.auth_account_label),
        hint = stringResource(R.string.auth_account_hint),
        keyboardType = KeyboardType.Email,
        imeAction = ImeAction.Next,
        onDone = {},
    )
    Spacer(Modifier.height(nnSpace.s6))
    // The Done action on the password field submits directly, the same as the button.
    AuthField(
        value = password,
        onValueChange = onPasswordChange,
        label = stringResource(R.string.auth_password_label),
        hint = stringResource(R.string.auth_password_hint),
        keyboardType = KeyboardType.Password,
        imeAction = ImeAction.Done,
        onDone = onSubmit,
        isSecret = true,
    )
    if (failure != null) {
        Spacer(Modifier.height(nnSpace.s6))
        ErrorBanner(stringResource(failure.messageResource()))
    }
    Spacer(Modifier.height(nnSpace.s8))
    // A blank account keeps the button disabled. The password only has to be non-empty, so a
    // password made only of spaces enables it.
    AiPrimaryButton(
        text = stringResource(R.string.auth_password_submit),
        onClick = onSubmit,
        modifier = Modifier.fillMaxWidth(),
        enabled = account.isNotBlank() && password.isNotEmpty() && !sending,
    )
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        AiTextButton(
            text = stringResource(R.string.auth_mode_phone),
            onClick = onSwitchToPhone,
        )
    }
    // Register and forgot-password both call the same onOpenHostedPage callback.
    SplitLinks {
        AiTextButton(
            text = stringResource(R.string.auth_register_action),
            onClick = onOpenHostedPage,
        )
        AiTextButton(
            text = stringResource(R.string.auth_forgot_action),
            onClick = onOpenHostedPage,
        )
    }
}

/**
 * SpaceBetween pushes the first and last links to opposite edges. FlowRow moves a link onto a new
 * line when both do not fit side by side.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun SplitLinks(content: @Composable () -> Unit) {
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        content()
    }
}

/**
 * The two dividers have equal weights, so they split the remaining width evenly and keep the
 * caption centred.
 */
@Composable
private fun OrDivider() {
    val colors = NnTheme.colors
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        HairlineDivider(modifier = Modifier.weight(1f))
        Text(
            text = stringResource(R.string.auth_or),
            modifier = Modifier.padding(horizontal = nnSpace.s6),
            color = colors.ink3,
            style = nnType.caption,
        )
        HairlineDivider(modifier = Modifier.weight(1f))
    }
}

/**
 * Asks for legal consent before a parked action runs. The body is the chosen template with
 * clickable terms and privacy links.
 */
@Composable
private fun ConsentPromptDialog(
    bodyRes: Int,
    onAgree: () -> Unit,
    onDismiss: () -> Unit,
    onOpenTerms: () -> Unit,
    onOpenPrivacy: () -> Unit,
) {
    val colors = NnTheme.colors
    // A back press, an outside tap and Cancel all only call onDismiss. Only Agree records consent
    // and replays the action.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = colors.raised,
        title = {
            Text(
                text = stringResource(R.string.auth_consent_required_title),
                color = colors.ink1,
                style = nnType.titleSection,
            )
        },
        text = {
            Text(
                text = legalSentence(bodyRes, onOpenTerms, onOpenPrivacy),
                color = NnTheme.colors.ink2,
                style = nnType.bodySm,
            )
        },
        confirmButton = {
            AiTextButton(
                text = stringResource(R.string.auth_consent_agree),
                onClick = onAgree,
                color = colors.ink1,
            )
        },
        dismissButton = {
            AiTextButton(
                text = stringResource(R.string.cancel),
                onClick = onDismiss,
            )
        },
    )
}

/**
 * Builds the legal text with clickable links. It is composable because it resolves string
 * resources.
 */
@Composable
private fun legalSentence(
    bodyRes: Int,
    onOpenTerms: () -> Unit,
    onOpenPrivacy: () -> Unit,
): AnnotatedString {
    val colors = NnTheme.colors
    val terms = stringResource(R.string.auth_consent_terms)
    val privacy = stringResource(R.string.auth_consent_privacy)
    // bodyRes must be a template taking two format arguments, the terms label first and the
    // privacy label second.
    val full = stringResource(bodyRes, terms, privacy)
    val spanStyle = TextLinkStyles(
        style = SpanStyle(color = colors.ink2, textDecoration = TextDecoration.Underline),
    )
    return buildAnnotatedString {
        append(full)
        listOf(terms to onOpenTerms, privacy to onOpenPrivacy).forEach { (link, onClick) ->
            val start = full.indexOf(link)
            if (start < 0) return@forEach
            // The end index is exclusive, so the span covers exactly the label's characters.
            val end = start + link.length
            addLink(
                clickable = LinkAnnotation.Clickable(
                    tag = link,
                    styles = spanStyle,
                    linkInteractionListener = LinkInteractionListener { onClick() },
                ),
                start = start,
                end = end,
            )
        }
    }
}

/**
 * Shows a checkbox and the linked consent line. Only the Checkbox toggles consent; tapping the
 * text opens a link or does nothing.
 */
@Composable
private fun ConsentRow(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    onOpenTerms: () -> Unit,
    onOpenPrivacy: () -> Unit,
) {
    val colors = NnTheme.colors
    val text = legalSentence(
        bodyRes = R.string.auth_consent_line,
        onOpenTerms = onOpenTerms,
        onOpenPrivacy = onOpenPrivacy,
    )
    Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = CheckboxDefaults.colors(
                checkedColor = colors.ink1,
                uncheckedColor = colors.lineBorder,
                checkmarkColor = colors.canvas,
            ),
        )
        Text(
            text = text,
            color = colors.ink3,
            style = nnType.caption,
        )
    }
}

/**
 * Shows a centred spinner above a progress caption, for any state for which isBusy is true.
 */
@Composable
private fun BusyBlock(text: String) {
    val colors = NnTheme.colors
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(28.dp),
            color = colors.ink1,
            strokeWidth = 2.dp,
        )
        Spacer(Modifier.height(nnSpace.s6))
        Text(
            text = text,
            color = colors.ink3,
            style = nnType.bodySm,
        )
    }
}

/**
 * Explains the required partition switch and offers confirm and cancel. Both decisions go straight
 * to the caller's callbacks without touching local form state.
 */
@Composable
private fun PartitionSwitchBlock(
    copy: String,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
) {
    val colors = NnTheme.colors
    Text(
        text = copy,
        modifier = Modifier.padding(bottom = nnSpace.s8),
        color = colors.ink2,
        style = nnType.bodySm,
    )
    AiPrimaryButton(
        text = stringResource(R.string.auth_partition_switch_confirm),
        onClick = onConfirm,
        modifier = Modifier.fillMaxWidth(),
    )
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        AiTextButton(
            text = stringResource(R.string.auth_partition_switch_cancel),
            onClick = onCancel,
        )
    }
}

/**
 * Draws a labelled single-line field. isSecret masks the input with PasswordVisualTransformation,
 * and the IME action and keyboard type come from the caller.
 */
@Composable
private fun AuthField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    hint: String,
    keyboardType: KeyboardType,
    imeAction: ImeAction,
    onDone: () -> Unit,
    isSecret: Boolean = false,
) {
    val colors = NnTheme.colors
    val focusManager = LocalFocusManager.current
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(bottom = nnSpace.inline),
            color = colors.ink2,
            style = nnType.label,
        )
        // Both onNext and onDone call onDone. Next then moves focus on to the following field.
        NnTextField(
            value = value,
            onValueChange = onValueChange,
            placeholder = hint,
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
            keyboardActions = KeyboardActions(
                onNext = {
                    onDone()
                    focusManager.moveFocus(FocusDirection.Next)
                },
                onDone = { onDone() },
            ),
            visualTransformation = if (isSecret) PasswordVisualTransformation() else VisualTransformation.None,
        )
    }
}

/**
 * SignedOut and SendingOtpCode are absent from this list, so in either state the form stays on
 * screen.
 */
private fun AuthUiState.isBusy(): Boolean =
    this is AuthUiState.Restoring ||
        this is AuthUiState.PreparingAuthorization ||
        this is AuthUiState.PreparingWechat ||
        this is AuthUiState.WaitingForWechat ||
        this is AuthUiState.CompletingWechat ||
        this is AuthUiState.WaitingForBrowser ||
        this is AuthUiState.WaitingForWebPage ||
        this is AuthUiState.SigningInWithPassword ||
        this is AuthUiState.SigningInWithOtpCode ||
        this is AuthUiState.ExchangingCode

/**
 * The when has no else branch, so adding a new AuthFailure value stops this from compiling until
 * it is mapped.
 */
private fun AuthFailure.messageResource(): Int = when (this) {
    AuthFailure.NETWORK -> R.string.auth_error_network
    AuthFailure.BROWSER_UNAVAILABLE -> R.string.auth_error_browser
    AuthFailure.AUTHORIZATION -> R.string.auth_error_authorization
    AuthFailure.TOKEN_EXCHANGE -> R.string.auth_error_token
    AuthFailure.INVALID_CONFIGURATION -> R.string.auth_error_configuration
    AuthFailure.SECURE_STORAGE -> R.string.auth_error_storage
    AuthFailure.PARTITION_SWITCH_REQUIRED -> R.string.auth_partition_switch_message
    AuthFailure.WECHAT_NOT_INSTALLED -> R.string.auth_error_wechat_not_installed
    AuthFailure.WECHAT_UNAVAILABLE -> R.string.auth_error_wechat_unavailable
    AuthFailure.WECHAT_BRIDGE -> R.string.auth_error_wechat_bridge
    AuthFailure.PASSWORD_REJECTED -> R.string.auth_error_password
    AuthFailure.PASSWORD_NEEDS_WEB -> R.string.auth_error_password_web
    AuthFailure.OTP_SEND_FAILED -> R.string.auth_error_phone_code_send
    AuthFailure.OTP_RATE_LIMITED -> R.string.auth_error_phone_rate_limited
    AuthFailure.OTP_CODE_REJECTED -> R.string.auth_error_phone_code_rejected
    AuthFailure.OTP_RESEND_NEEDED -> R.string.auth_error_phone_code_resend
}

/**
 * The else branch maps SignedOut, or any state not listed, to the connecting text.
 */
private fun AuthUiState.progressResource(): Int = when (this) {
    AuthUiState.Restoring -> R.string.auth_restoring
    AuthUiState.PreparingAuthorization -> R.string.auth_connecting
    AuthUiState.PreparingWechat -> R.string.auth_wechat_preparing
    AuthUiState.WaitingForWechat -> R.string.auth_wechat_waiting
    AuthUiState.CompletingWechat -> R.string.auth_wechat_finishing
    AuthUiState.WaitingForBrowser -> R.string.auth_waiting
    AuthUiState.WaitingForWebPage -> R.string.auth_waiting_web
    AuthUiState.SigningInWithPassword -> R.string.auth_signing_in
    AuthUiState.SigningInWithOtpCode -> R.string.auth_signing_in
    AuthUiState.SendingOtpCode -> R.string.auth_sending_code
    AuthUiState.ExchangingCode -> R.string.auth_finishing
    else -> R.string.auth_connecting
}
