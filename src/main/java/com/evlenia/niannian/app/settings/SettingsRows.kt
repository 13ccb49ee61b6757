/*
 * Provides the reusable Compose pieces for settings screens: a full-screen scrolling page, rounded
 * cards, labelled groups, and several row kinds for navigation, info, switches, actions and text
 * editing. Most rows share one layout: horizontal padding of NnComponent.Row.paddingX, a minimum
 * height set by whether the description is empty, and a title column weighted to 1f that pushes
 * trailing content to the end. SettingsGroup takes its rows as a list of composable lambdas and
 * puts each inside one card. SettingEditRow keeps its own editing flag and opens a dialog that
 * reports text back only on save.
 */
package com.evlenia.niannian.app.settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.evlenia.niannian.app.AiScreenHeader
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.AiPillSwitch
import com.evlenia.niannian.app.ui.AiTextButton
import com.evlenia.niannian.app.ui.NnButtonSize
import com.evlenia.niannian.app.ui.NnButtonVariant
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.NnDivider
import com.evlenia.niannian.app.ui.NnGroupLabel
import com.evlenia.niannian.app.ui.NnKey
import com.evlenia.niannian.app.ui.NnTextField
import com.evlenia.niannian.app.ui.nnElevation1
import com.evlenia.niannian.app.ui.tnum
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnSize
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

/**
 * Caps the trailing value text in nav and edit rows, so a long value is cut off with an ellipsis
 * and does not take the title's space.
 */
private val SettingValueMaxWidth = 150.dp

@Composable
fun SettingsPage(
    title: String,
    onBack: () -> Unit,
    content: @Composable ColumnScope.() -> Unit
) {
    val colors = NnTheme.colors
    // System back goes to the same onBack that the header receives.
    BackHandler(onBack = onBack)
    // Modifier order matters here: the background comes before statusBarsPadding, so the canvas
    // colour also fills the status bar area. navigationBarsPadding comes after verticalScroll, so
    // the bottom inset becomes part of the scrolled content.
    Column(
        Modifier
            .fillMaxSize()
            .background(colors.canvas)
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .navigationBarsPadding()
    ) {
        AiScreenHeader(title, onBack)
        content()
        // The trailing spacer adds room below the last group, inside the scroll area.
        Spacer(Modifier.size(nnSpace.s12))
    }
}

@Composable
fun SettingsCard(content: @Composable ColumnScope.() -> Unit) {
    val cardShape = RoundedCornerShape(NnComponent.Card.radius)
    // Because clip comes before the sheet background, children drawn later, such as row
    // backgrounds and click ripples, stay inside the rounded corners.
    Column(
        Modifier
            .fillMaxWidth()
            .nnElevation1(cardShape)
            .clip(cardShape)
            .background(NnTheme.colors.sheet, cardShape)
    ) { content() }
}

@Composable
fun SettingsCardDivider() {
    // The indent adds paddingX, the icon size and the group spacer, which is the same space that
    // SettingNavRowV2 puts before the title when a row has an icon. The divider therefore starts
    // where that row's title text starts.
    NnDivider(indent = NnComponent.Row.paddingX + NnComponent.Drawer.iconSize + nnSpace.group)
}

@Composable
fun SettingsGroup(
    title: String? = null,
    rows: List<@Composable () -> Unit>
) {
    Column(Modifier.padding(horizontal = nnSpace.insetPage)) {
        // A group with no title still gets a gap of nnSpace.group above its card, so groups stay
        // apart.
        if (title != null) NnGroupLabel(title, leadingInset = NnComponent.Row.paddingX) else Spacer(Modifier.height(nnSpace.group))
        SettingsCard {
            // Dividers go only before the second and later rows. Three rows give two dividers, at
            // index 1 and index 2, and an empty list gives an empty card.
            rows.forEachIndexed { index, row ->
                if (index > 0) NnDivider(indent = NnComponent.Row.paddingX)
                row()
            }
        }
    }
}

@Composable
fun SettingsGroupHeader(text: String) {
    // A standalone header is inset by the page margin, because it does not sit inside the padded
    // column of a SettingsGroup.
    NnGroupLabel(text, leadingInset = nnSpace.insetPage)
}

@Composable
fun SettingNavRow(title: String, desc: String, onClick: () -> Unit, value: String? = null, showBadge: Boolean = false, icon: Int? = null) {
    // The arguments are passed by position: showBadge becomes showDot and icon becomes iconRes, so
    // the order of the parameters must match.
    SettingNavRowV2(title, desc, onClick, value, showBadge, icon)
}

@Composable
private fun SettingNavRowV2(title: String, desc: String, onClick: () -> Unit, value: String?, showDot: Boolean, iconRes: Int?) {
    val colors = NnTheme.colors
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = if (desc.isEmpty()) nnSize.rowSingle else nnSize.rowDouble)
            .clickable(onClick = onClick)
            .padding(horizontal = NnComponent.Row.paddingX, vertical = nnSpace.group),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (iconRes != null) {
            Icon(painterResource(iconRes), null, Modifier.size(NnComponent.Drawer.iconSize), tint = colors.ink2)
            Spacer(Modifier.width(nnSpace.group))
        }
        // The weight makes the title column measure last and take the leftover width, so the
        // value, the dot and the chevron stay at the right end.
        SettingTitleDescV2(title, desc, Modifier.weight(1f))
        Spacer(Modifier.width(nnSpace.group))
        // The value text is kept to one line and at most SettingValueMaxWidth wide. When it is
        // null, its spacer is left out as well.
        if (value != null) {
            Text(
                value,
                Modifier.widthIn(max = SettingValueMaxWidth),
                color = colors.ink3,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = nnType.caption.tnum
            )
            Spacer(Modifier.width(nnSpace.related))
        }
        if (showDot) {
            // The dot is drawn only when the caller sets showBadge, and it sits between the value
            // and the chevron.
            Box(Modifier.size(NnComponent.Answer.dot).background(colors.warningFill, CircleShape))
            Spacer(Modifier.width(nnSpace.related))
        }
        SettingChevronV2()
    }
}

@Composable
fun SettingTitleDescV2(title: String, desc: String, modifier: Modifier = Modifier) {
    val colors = NnTheme.colors
    // The gap from spacedBy only shows when the description is present. With the title alone, the
    // column has a single child.
    Column(modifier, verticalArrangement = Arrangement.spacedBy(nnSpace.s1)) {
        Text(title, color = colors.ink1, style = nnType.body)
        if (desc.isNotEmpty()) {
            Text(desc, color = colors.ink3, style = nnType.bodySm)
        }
    }
}

@Composable
fun SettingChevronV2() {
    Text("›", color = NnTheme.colors.ink3, style = nnType.titleSection)
}

@Composable
fun SettingInfoRow(title: String, value: String) {
    val colors = NnTheme.colors
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = nnSize.rowSingle)
            .padding(horizontal = NnComponent.Row.paddingX, vertical = nnSpace.group),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only the title is weighted, so the value is measured first at its full width and the
        // title gets whatever is left.
        Text(title, Modifier.weight(1f), color = colors.ink1, style = nnType.body)
        Spacer(Modifier.width(nnSpace.s8))
        Text(value, color = colors.ink3, style = nnType.body.tnum)
    }
}

@Composable
fun SettingSwitchRow(title: String, desc: String, checked: Boolean, onToggle: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = if (desc.isEmpty()) nnSize.rowSingle else nnSize.rowDouble)
            .clickable(onClick = onToggle)
            .padding(horizontal = NnComponent.Row.paddingX, vertical = nnSpace.group),
        verticalAlignment = Alignment.CenterVertically
    ) {
        SettingTitleDescV2(title, desc, Modifier.weight(1f))
        Spacer(Modifier.width(nnSpace.s8))
        AiPillSwitch(checked)
    }
}

@Composable
fun SettingActionRow(title: String, desc: String, actionLabel: String?, onAction: () -> Unit) {
    // This row has no clickable modifier: only the button runs onAction. When actionLabel is null,
    // the row shows the text only.
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = if (desc.isEmpty()) nnSize.rowSingle else nnSize.rowDouble)
            .padding(horizontal = NnComponent.Row.paddingX, vertical = nnSpace.group),
        verticalAlignment = Alignment.CenterVertically
    ) {
        SettingTitleDescV2(title, desc, Modifier.weight(1f))
        if (actionLabel != null) {
            Spacer(Modifier.width(nnSpace.group))
            SettingSmallButton(actionLabel, onAction)
        }
    }
}

@Composable
fun SettingSmallButton(label: String, onClick: () -> Unit) {
    // Every settings action button uses the Secondary variant at the small size.
    NnButton(label, onClick, variant = NnButtonVariant.Secondary, size = NnButtonSize.Sm)
}

@Composable
fun SettingEditRow(title: String, desc: String, value: String, placeholder: String, onSave: (String) -> Unit, emptyText: String = placeholder, maxLines: Int = 1, shownValue: String = value) {
    // The flag is kept with remember, so it resets to closed whenever the row leaves composition.
    val editing = remember { mutableStateOf(false) }
    val colors = NnTheme.colors
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = if (desc.isEmpty()) nnSize.rowSingle else nnSize.rowDouble)
            .clickable { editing.value = true }
            .padding(horizontal = NnComponent.Row.paddingX, vertical = nnSpace.group),
        verticalAlignment = Alignment.CenterVertically
    ) {
        SettingTitleDescV2(title, desc, Modifier.weight(1f))
        Spacer(Modifier.width(nnSpace.group))
        Text(
            shownValue.ifBlank { emptyText },
            Modifier.widthIn(max = SettingValueMaxWidth),
            color = colors.ink3,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = nnType.bodySm
        )
        Spacer(Modifier.width(nnSpace.related))
        SettingChevronV2()
    }
    if (editing.value) {
        // Save calls onSave before closing the dialog. Cancel or a dismiss request only closes it,
        // and onSave is never called.
        SettingEditDialog(title, desc, value, placeholder, maxLines, { editing.value = false }) { next ->
            onSave(next)
            editing.value = false
        }
    }
}

@Composable
private fun SettingEditDialog(title: String, desc: String, value: String, placeholder: String, maxLines: Int, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    // The draft starts from value when the dialog enters composition. The dialog leaves
    // composition when it closes, so each opening starts from the current value, not from the last
    // unsaved draft.
    val draft = remember { mutableStateOf(value) }
    val colors = NnTheme.colors
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { AiTextButton(stringResource(R.string.save), { onConfirm(draft.value) }) },
        dismissButton = { AiTextButton(stringResource(R.string.cancel), onDismiss) },
        title = { Text(title, color = colors.ink1, style = nnType.titleSection) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(nnSpace.group)) {
                // The description Text is composed even when desc is empty.
                Text(desc, color = colors.ink3, style = nnType.bodySm)
                NnTextField(
                    value = draft.value,
                    onValueChange = { draft.value = it },
                    placeholder = placeholder,
                    modifier = Modifier.fillMaxWidth(),
                    maxLines
                )
            }
        },
        containerColor = colors.raised
    )
}

@Composable
fun SelectChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // Maps the chip's selected state onto NnKey's selected flag.
    NnKey(label, onClick, selected = selected)
}
