package com.evlenia.niannian.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.ui.AiPrimaryButton
import com.evlenia.niannian.app.ui.AiTextButton
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

/**
 * 首次启动的隐私知情同意页。
 * [onAgree] 表示同意,[onDecline] 在二次确认后退出,[onOpenDoc] 打开条款全文。
 */
@Composable
fun PrivacyConsentScreen(
    onAgree: () -> Unit,
    onDecline: () -> Unit,
    onOpenDoc: (LegalDoc) -> Unit,
) {
    val c = NnTheme.colors
    // 拒绝需二次确认;该状态只在本页内,可随时改回同意
    var confirmingDecline by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(c.canvas)
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = nnSpace.s8),
    ) {
        Spacer(Modifier.height(nnSpace.s16))
        Text(
            text = stringResource(R.string.consent_title),
            style = nnType.titlePage,
            color = c.ink1,
        )
        Spacer(Modifier.height(nnSpace.s4))
        Text(
            text = stringResource(R.string.consent_intro),
            style = nnType.body,
            color = c.ink2,
        )

        Spacer(Modifier.height(nnSpace.s8))

        // 四条要点 + 两份全文入口占满剩余空间,可滚——窄屏/大字号下两个按钮永远在视口内
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(nnSpace.block),
            ) {
                ConsentPoint(R.string.consent_point_local_title, R.string.consent_point_local_body)
                ConsentPoint(R.string.consent_point_perms_title, R.string.consent_point_perms_body)
                ConsentPoint(R.string.consent_point_online_title, R.string.consent_point_online_body)
                ConsentPoint(R.string.consent_point_notrack_title, R.string.consent_point_notrack_body)

                Spacer(Modifier.height(nnSpace.s2))
                // 全文入口
                Text(
                    text = stringResource(R.string.consent_read_full),
                    style = nnType.bodySm,
                    color = c.ink3,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(nnSpace.s2),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each entry passes a fixed LegalDoc, and onOpenDoc decides how the full text
                    // is shown.
                    AiTextButton(
                        stringResource(R.string.legal_entry_privacy_policy),
                        { onOpenDoc(LegalDoc.PRIVACY_POLICY) },
                        color = c.ink1,
                    )
                    AiTextButton(
                        stringResource(R.string.legal_entry_user_agreement),
                        { onOpenDoc(LegalDoc.USER_AGREEMENT) },
                        color = c.ink1,
                    )
                }
                // This bottom gap lies inside the scroll, so the last entry can scroll clear of
                // the buttons.
                Spacer(Modifier.height(nnSpace.s8))
            }
        }

        // Refusing swaps the agree button out, so onDecline is reached only after a second tap and
        // agreeing needs a step back first.
        if (confirmingDecline) {
            Text(
                text = stringResource(R.string.consent_decline_warning),
                style = nnType.bodySm,
                color = c.ink2,
                modifier = Modifier.padding(bottom = nnSpace.s4),
            )
            // This only resets local state. It is held by remember rather than rememberSaveable,
            // so after recreation the page starts in the agree state again.
            AiPrimaryButton(
                stringResource(R.string.consent_decline_reconsider),
                { confirmingDecline = false },
                Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(nnSpace.s2))
            AiTextButton(
                stringResource(R.string.consent_decline_exit),
                onDecline,
                Modifier.fillMaxWidth(),
            )
        } else {
            AiPrimaryButton(
                stringResource(R.string.consent_agree),
                onAgree,
                Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(nnSpace.s2))
            AiTextButton(
                stringResource(R.string.consent_decline),
                { confirmingDecline = true },
                Modifier.fillMaxWidth(),
            )
        }
        Spacer(Modifier.height(nnSpace.s8))
    }
}

// 一条要点:● 圆点 + 小标题(titleCard)+ 次强调说明(bodySm)
@Composable
private fun ConsentPoint(titleRes: Int, bodyRes: Int) {
    val c = NnTheme.colors
    val bulletSize = nnSpace.s3
    // 圆点垂直居中到小标题首行:(首行行高 - 圆点高) / 2
    val bulletTopPadding = with(LocalDensity.current) {
        (nnType.titleCard.lineHeight.toDp() - bulletSize) / 2
    }
    Row(
        horizontalArrangement = Arrangement.spacedBy(nnSpace.s4),
        verticalAlignment = Alignment.Top,
    ) {
        // The top pad centres the bullet on the title's first line. For example, a 24.dp line
        // height and a 6.dp bullet give (24 − 6) / 2 = 9.dp.
        Box(
            modifier = Modifier
                .padding(top = bulletTopPadding)
                .size(bulletSize)
                .background(c.ink1, RoundedCornerShape(bulletSize)),
        )
        Column {
            Text(
                text = stringResource(titleRes),
                style = nnType.titleCard,
                color = c.ink1,
            )
            Spacer(Modifier.height(nnSpace.s1))
            Text(
                text = stringResource(bodyRes),
                style = nnType.bodySm,
                color = c.ink2,
            )
        }
    }
}
