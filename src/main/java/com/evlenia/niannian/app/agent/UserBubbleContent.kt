/*
 * Draws a user message as text in a bubble no wider than maxBubble, clipped to the given shape and
 * filled with the sunken colour.
 */
package com.evlenia.niannian.app.agent

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp

import com.evlenia.niannian.app.ui.theme.NnColors
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.nnType

internal class UserBubbleContent(
    private val card: AgentCard.User,
    private val colors: NnColors,
    private val maxBubble: Dp,
    private val shape: RoundedCornerShape,
) {
    @Composable
    operator fun invoke() {
        // Modifier order matters: clip comes before background so the fill takes the rounded
        // shape, and padding comes last so it sits inside the fill.
        Text(
            card.text,
            style = nnType.body,
            color = colors.ink1,
            modifier = Modifier
                .widthIn(max = maxBubble)
                .clip(shape)
                .background(colors.sunken)
                .padding(NnComponent.Bubble.paddingX, NnComponent.Bubble.paddingY),
        )
    }
}
