package com.evlenia.niannian.app.agent

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.evlenia.niannian.app.ui.tnum
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnRadius
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

// A version cell: a rounded, clickable column with a thumbnail or status
// box on top and a label beneath it.
@Composable
private fun VersionCellV2(slot: VersionSlot, selected: Boolean, onClick: () -> Unit) {
    val c = NnTheme.colors
    val cellShape = RoundedCornerShape(nnRadius.sm)
    // Failed only when a pending entry exists and carries a failure. A null pending never counts
    // as failed.
    val failed = slot.pending?.failed != null
    // Clipping before clickable keeps the press ripple inside the rounded corners.
    Column(
        modifier = Modifier
            .width(60.dp)
            .clip(RoundedCornerShape(nnRadius.sm))
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.spacedBy(nnSpace.tight),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(cellShape)
                .background(if (failed) c.dangerSoft else c.sunken)
                .then(
                    when {
                        // Failure outranks selection, so a selected failed cell gets the danger
                        // border instead of the selection outline.
                        failed -> Modifier.border(2.dp, c.dangerFill, cellShape)
                        selected -> Modifier.border(2.dp, c.ink1, cellShape)
                        else -> Modifier
                    }
                ),
            contentAlignment = Alignment.Center,
        ) {
            when {
                // A finished item wins over failure. Its image shows even when pending also
                // reports a failure, while the background and border still use danger colors.
                slot.item != null -> LocalImage(
                    slot.item.localPath, Modifier.fillMaxSize(), ContentScale.Crop,
                )
                failed -> Text("!", color = c.dangerFg, style = nnType.titleCard)
                else -> CircularProgressIndicator(
                    modifier = Modifier.size(16.dp), color = c.ink2, strokeWidth = 1.5.dp,
                )
            }
        }
        // Label "v3" with parent "v2" reads "v3 ↳v2", kept to a single line.
        Text(
            text = slot.parentLabel?.let { "${slot.label} ↳$it" } ?: slot.label,
            color = if (selected) c.ink1 else c.ink3,
            maxLines = 1,
            style = nnType.caption.tnum,
        )
    }
}
