/*
 * Draws an expandable row of attachment tiles and the plus button that opens and closes it.
 * Neither composable keeps open state of its own: the caller supplies visible and expanded and
 * reacts to onClick. Each tile forwards taps to a caller callback, and the file tile uses
 * AttachFileState to choose between onFiles and onFilesUnavailable. All animation timings come
 * from the shared nnMotion tokens.
 */
package com.evlenia.niannian.app

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.evlenia.niannian.app.ui.NnIconButton
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnMotion
import com.evlenia.niannian.app.ui.theme.nnRadius
import com.evlenia.niannian.app.ui.theme.nnSize
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

/**
 * Fixed height keeps every tile in the row the same size whatever its label.
 */
private val TileHeight = 88.dp

/**
 * Shows two or three tiles: the camera tile is left out when cameraAvailable is false, and the
 * remaining tiles split the width equally through weight(1f).
 */
@Composable
fun AttachPanel(visible: Boolean, cameraAvailable: Boolean, fileState: AttachFileState, onCamera: () -> Unit, onPhotos: () -> Unit, onFiles: () -> Unit, onFilesUnavailable: () -> Unit, modifier: Modifier = Modifier) {
    // Expand and shrink share one duration and easing, while the exit fade uses the fast duration,
    // so the content fades before the row finishes collapsing.
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = expandVertically(tween(nnMotion.base, 0, nnMotion.enter)) + fadeIn(tween(nnMotion.base)),
        exit = shrinkVertically(tween(nnMotion.base, 0, nnMotion.enter)) + fadeOut(tween(nnMotion.fast)),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = nnSpace.s4),
            horizontalArrangement = Arrangement.spacedBy(nnSpace.s4),
            verticalAlignment = Alignment.Top,
        ) {
            if (cameraAvailable) AttachTile(R.drawable.ic_camera, stringResource(R.string.attach_camera), onCamera)
            AttachTile(R.drawable.ic_image, stringResource(R.string.attach_photo), onPhotos)
            // Only AttachFileState.ENABLED enables this tile; any other value dims it and sends
            // taps to onFilesUnavailable instead of onFiles.
            AttachTile(R.drawable.ic_file_text, stringResource(R.string.attach_file), onFiles, enabled = fileState == AttachFileState.ENABLED, onDisabledClick = onFilesUnavailable)
        }
    }
}

@Composable
private fun RowScope.AttachTile(icon: Int, label: String, onClick: () -> Unit, enabled: Boolean = true, onDisabledClick: (() -> Unit)? = null) {
    // One tint serves both icon and label, switching to the fainter ink4 when the tile is
    // disabled.
    val tint = if (enabled) NnTheme.colors.ink2 else NnTheme.colors.ink4
    Column(
        modifier = Modifier
            .weight(1f)
            .height(TileHeight)
            .background(NnTheme.colors.sunken, RoundedCornerShape(nnRadius.md))
            // A disabled tile stays clickable so it can explain why it is unavailable.
            .clickable { if (enabled) onClick() else onDisabledClick?.invoke() },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon has no content description because the label below already names the tile.
        Icon(painterResource(icon), null, Modifier.size(nnSize.iconLg), tint = tint)
        Text(
            label,
            Modifier.padding(top = nnSpace.s3),
            color = tint,
            style = nnType.label,
        )
    }
}

@Composable
fun AttachToggleButton(expanded: Boolean, onClick: () -> Unit, enabled: Boolean = true) {
    // Rotating the plus icon by 45 degrees turns it into a cross while the panel is expanded,
    // animated with the fast duration.
    val rotation by animateFloatAsState(
        targetValue = if (expanded) 45f else 0f,
        animationSpec = tween(nnMotion.fast, 0, nnMotion.enter),
        label = "attachToggle",
    )
    NnIconButton(
        onClick = onClick,
        contentDescription = stringResource(
            if (expanded) R.string.attach_panel_close else R.string.attach_add,
        ),
        enabled = enabled,
    ) {
        Icon(
            painterResource(R.drawable.ic_plus),
            null,
            Modifier
                .size(nnSize.iconMd)
                .rotate(rotation),
            tint = NnTheme.colors.ink2,
        )
    }
}
