package com.evlenia.niannian.app.agent

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.NnButtonSize
import com.evlenia.niannian.app.ui.NnButtonVariant
import com.evlenia.niannian.app.ui.nnCardSurface
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType
import kotlin.comparisons.minOf

@Composable
private fun WorkbenchIntroCardV2(
    onSignIn: () -> Unit,
    onPrivacy: () -> Unit,
    modifier: Modifier,
) {
    val colors = NnTheme.colors
    // Padding comes after verticalScroll, so it scrolls with the content and the card stays
    // reachable when taller than the screen.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = nnSpace.insetPage, vertical = nnSpace.related),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .nnCardSurface()
                .padding(NnComponent.Card.padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.workbench_intro_title),
                color = colors.ink1,
                style = nnType.titleCard,
            )
            Text(
                text = stringResource(R.string.workbench_intro_body),
                modifier = Modifier.padding(top = nnSpace.tight),
                color = colors.ink2,
                style = nnType.bodySm,
            )
            Text(
                text = stringResource(R.string.workbench_intro_privacy),
                modifier = Modifier.padding(top = nnSpace.related),
                color = colors.ink3,
                style = nnType.caption,
            )
            NnButton(
                text = stringResource(R.string.workbench_intro_sign_in),
                onClick = onSignIn,
                modifier = Modifier
                    .padding(top = nnSpace.group)
                    .fillMaxWidth(),
            )
            NnButton(
                text = stringResource(R.string.workbench_menu_privacy),
                onClick = onPrivacy,
                modifier = Modifier
                    .padding(top = nnSpace.tight)
                    .offset(x = -NnComponent.Button.paddingSm),
                variant = NnButtonVariant.Plain,
                size = NnButtonSize.Sm,
            )
        }
    }
}

@Composable
private fun UserBubbleV2(card: AgentCard.User) {
    val colors = NnTheme.colors
    val radius = NnComponent.Bubble.radius
    // Compose orders corners as topStart, topEnd, bottomEnd, bottomStart, so the tail radius lands
    // on the bottom corner at the end side, where the bubble is aligned.
    val shape = RoundedCornerShape(radius, radius, NnComponent.Bubble.radiusTail, radius)
    BoxWithConstraints(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
        // The bubble takes 80% of the row or the component cap, whichever is smaller. For example,
        // a 400dp row allows 320dp unless Bubble.maxWidth is lower.
        val maxBubbleWidth = minOf(maxWidth * 0.8f, NnComponent.Bubble.maxWidth)
        // Lets the user select and copy their own message text.
        SelectionContainer {
            Text(
                text = card.text,
                modifier = Modifier
                    .widthIn(max = maxBubbleWidth)
                    .clip(shape)
                    .background(colors.bgSunken, shape)
                    .padding(horizontal = NnComponent.Bubble.paddingX, vertical = NnComponent.Bubble.paddingY),
                color = colors.ink1,
                style = nnType.body,
            )
        }
    }
}
