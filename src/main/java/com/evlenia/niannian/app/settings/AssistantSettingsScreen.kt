/*
 * Builds the assistant settings page: inside SettingsPage it stacks three groups, for the reply
 * style preset, the avatar style and weather (location permission plus city). Every value shown
 * comes from the view model's state flow. Every change goes back through a ChatViewModel method,
 * so a selection moves only once the view model publishes new state. The only state the page keeps
 * itself is whether location access is granted. That flag starts from a permission check and is
 * then overwritten by the permission launcher's result.
 */
package com.evlenia.niannian.app.settings

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.core.content.ContextCompat
import com.talsania.core.AvatarAccent
import com.talsania.core.AvatarPose
import com.talsania.core.AvatarStyle
import com.evlenia.niannian.app.ChatViewModel
import com.evlenia.niannian.app.R
import com.evlenia.niannian.app.ui.NnRadio
import com.evlenia.niannian.app.ui.avatar.AvatarStill
import com.evlenia.niannian.app.ui.avatar.NnAvatar
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnLine
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnRadius
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

/**
 * 「助手」二级页：风格预设、头像选择，以及天气（定位权限 + 城市）。
 */
@Composable
fun AssistantSettingsScreen(vm: ChatViewModel, onBack: () -> Unit) {
    // collectAsState recomposes the page on each new state, so the chips, cards and city row
    // always mirror the view model rather than local copies.
    val state by vm.state.collectAsState()
    val context = LocalContext.current
    // 天气定位权限：coarse 与 fine 任一已授权即算有；授权入口在此。
    var hasLocation by remember { mutableStateOf(hasCoarseLocation(context)) }
    // The launcher reports only the coarse request's outcome, and it replaces hasLocation
    // outright. A denial therefore sets it to false.
    val locationPerm = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        hasLocation = granted
    }

    // Each SettingsGroup gets a list of composable lambdas, one per row, so the weather group's
    // two rows are drawn in list order.
    SettingsPage(title = stringResource(SettingsSection.ASSISTANT.titleRes), onBack = onBack) {
        // 风格预设：AI 回复风格（自动/简洁/详细/专业/友好）。
        SettingsGroup(rows = listOf(
            {
                StylePresetSection(
                    stylePreset = state.stylePreset,
                    onSelect = vm::setStylePreset,
                )
            }
        ))
        // 头像 = 桌宠风格选择。
        SettingsGroup(rows = listOf(
            {
                AvatarStyleSection(
                    style = state.avatarStyle,
                    onSelect = vm::setAvatarStyle,
                )
            }
        ))

        // 天气：定位权限 + 城市名。
        SettingsGroup(title = stringResource(R.string.settings_group_weather), rows = listOf(
            {
                SettingActionRow(
                    title = stringResource(R.string.settings_weather_location),
                    desc = stringResource(if (hasLocation) R.string.settings_weather_location_granted else R.string.settings_weather_location_desc),
                    actionLabel = if (hasLocation) null else stringResource(R.string.settings_weather_location_grant),
                ) {
                    // Only coarse location is requested here, although hasCoarseLocation also
                    // counts a fine grant.
                    locationPerm.launch(Manifest.permission.ACCESS_COARSE_LOCATION)
                }
            },
            {
                SettingEditRow(
                    title = stringResource(R.string.settings_weather_city),
                    desc = stringResource(R.string.settings_weather_city_desc),
                    value = state.weatherCity,
                    placeholder = stringResource(R.string.settings_weather_city_placeholder),
                    emptyText = stringResource(R.string.settings_value_unset),
                    onSave = { v -> vm.onWeatherCityDraftChange(v); vm.saveWeatherCity() },
                )
            },
        ))
    }
}

/**
 * True when either permission is granted. For example, fine granted and coarse denied gives true,
 * and both denied gives false.
 */
private fun hasCoarseLocation(context: Context): Boolean =
    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
        PackageManager.PERMISSION_GRANTED ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
        PackageManager.PERMISSION_GRANTED

/**
 * 「风格」预设段：横排芯片单选——自动（"" 空）/ 简洁 / 详细 / 专业 / 友好；横向可滚。
 */
@Composable
private fun StylePresetSection(stylePreset: String, onSelect: (String) -> Unit) {
    val colors = NnTheme.colors
    // List order is chip order from left to right. The empty string is the "auto" entry, and the
    // other four strings are the values handed to onSelect.
    val presets = listOf("", "concise", "detailed", "professional", "friendly")
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = nnSpace.s8, vertical = nnSpace.s6),
        verticalArrangement = Arrangement.spacedBy(nnSpace.related),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(stringResource(R.string.settings_style_preset), style = nnType.body, color = colors.ink1)
        Row(
            // 窄屏放不下时横向可滚。
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(nnSpace.s4),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A chip is selected by plain string equality, so a stylePreset outside this list
            // highlights no chip at all.
            presets.forEach { p ->
                SelectChip(
                    label = stylePresetLabel(p),
                    selected = stylePreset == p,
                    onClick = { onSelect(p) },
                )
            }
        }
    }
}

/**
 * Any string not matched, including "" and unknown values, falls through to the style_auto label.
 * "concise" gives style_concise, while "Concise" gives style_auto.
 */
@Composable
private fun stylePresetLabel(p: String): String = stringResource(when (p) {
    "concise" -> R.string.style_concise
    "detailed" -> R.string.style_detailed
    "professional" -> R.string.style_professional
    "friendly" -> R.string.style_friendly
    else -> R.string.style_auto
})

/** 头像 4 档。 */
private val AVATAR_STYLES = listOf(AvatarStyle.MOCHI, AvatarStyle.SPROUT, AvatarStyle.GLIDER, AvatarStyle.KITTEN)

/**
 * 桌宠风格选择段：竖排单选卡（两帧预览 + 风格名 + 单选点；选中态 = 粗描边 + 单选点实心）。
 */
@Composable
private fun AvatarStyleSection(style: AvatarStyle, onSelect: (AvatarStyle) -> Unit) {
    val colors = NnTheme.colors
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = nnSpace.s8, vertical = nnSpace.s6),
        verticalArrangement = Arrangement.spacedBy(nnSpace.related),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(stringResource(R.string.settings_avatar), style = nnType.body, color = colors.ink1)
        Text(stringResource(R.string.settings_avatar_desc), style = nnType.bodySm, color = colors.ink3)
        // selectableGroup marks the option cards as one radio group for accessibility, to pair
        // with each card's Role.RadioButton.
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = nnSpace.tight).selectableGroup(),
            verticalArrangement = Arrangement.spacedBy(nnSpace.related),
            horizontalAlignment = Alignment.Start,
        ) {
            // Only the styles in AVATAR_STYLES get a card. If style is one of them, exactly one
            // card is drawn as selected.
            AVATAR_STYLES.forEach { s ->
                AvatarStyleOption(style = s, selected = style == s, onClick = { onSelect(s) })
            }
        }
    }
}

@Composable
private fun AvatarStyleOption(style: AvatarStyle, selected: Boolean, onClick: () -> Unit) {
    val colors = NnTheme.colors
    // One shape is shared by clip and border, so the clipped touch ripple and the outline follow
    // the same rounded corners.
    val shape = RoundedCornerShape(nnRadius.md)
    // Modifier order matters here. Clip comes first so the ripple is clipped, and padding comes
    // after selectable so the whole padded card, not just its content, takes the tap.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            // 选中 = focus-ring 粗描边 × ink1 / 未选 = 淡描边。
            .border(
                width = if (selected) NnComponent.Button.focusRing else NnLine.border,
                color = if (selected) colors.ink1 else colors.lineBorder,
                shape = shape,
            )
            .selectable(selected = selected, role = Role.RadioButton, onClick = onClick)
            .padding(horizontal = nnSpace.group, vertical = nnSpace.related),
        horizontalArrangement = Arrangement.spacedBy(nnSpace.group),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 预览：同一风格的两帧（bobFrame false / true），尺寸 avatar.bar。
        Row(horizontalArrangement = Arrangement.spacedBy(nnSpace.related), verticalAlignment = Alignment.Top) {
            // Both preview frames use the same style, with STANDBY pose and no accent. They differ
            // only in bobFrame (false, then true), side by side at the avatar bar size.
            listOf(false, true).forEach { bobFrame ->
                NnAvatar(
                    style,
                    bobFrame,
                    AvatarPose.STANDBY,
                    AvatarAccent.NONE,
                    false,
                    Modifier.size(NnComponent.Avatar.bar),
                    still = AvatarStill(),
                )
            }
        }
        // weight(1f) gives the name all the width the previews leave, which pushes the radio dot
        // to the card's end edge.
        Text(
            stringResource(avatarStyleName(style)),
            modifier = Modifier.weight(1f),
            style = if (selected) nnType.body.copy(fontWeight = FontWeight.SemiBold) else nnType.body,
            color = if (selected) colors.ink1 else colors.ink2,
        )
        // NnRadio only shows the state. Taps are handled by the Row's selectable, which calls
        // onClick.
        NnRadio(selected = selected)
    }
}

/**
 * The when has no else branch, so it compiles only while these four cases cover every AvatarStyle.
 * A new style also needs a string here.
 */
@StringRes
private fun avatarStyleName(style: AvatarStyle): Int = when (style) {
    AvatarStyle.MOCHI -> R.string.avatar_style_mochi
    AvatarStyle.SPROUT -> R.string.avatar_style_sprout
    AvatarStyle.GLIDER -> R.string.avatar_style_glider
    AvatarStyle.KITTEN -> R.string.avatar_style_kitten
}
