/*
 * Maps core landing routes to one of three main tabs and draws the top bar used to switch between
 * them. The bar measures its drawer button, tab row, optional end content and a hit-size probe in
 * separate subcompose slots. It then picks a single-row layout with the tabs centred and
 * bottom-aligned, or a two-row layout with the tabs moved below. Tab cells sit in one selectable
 * group and draw an indicator only when selected. The avatar badge shares one interaction source
 * between its click handler, press-scale animation and focus ring, and drops repeat taps until a
 * remembered uptime deadline passes.
 */
package com.evlenia.niannian.app

import android.os.SystemClock
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Constraints
import com.talsania.core.AvatarAccent
import com.talsania.core.AvatarPose
import com.talsania.core.AvatarStyle
import com.talsania.core.Landing
import com.evlenia.niannian.app.ui.NnIconButton
import com.evlenia.niannian.app.ui.nnReduceMotion
import com.evlenia.niannian.app.ui.avatar.AvatarCueEvent
import com.evlenia.niannian.app.ui.avatar.NnAvatar
import com.evlenia.niannian.app.ui.theme.NnComponent
import com.evlenia.niannian.app.ui.theme.NnTheme
import com.evlenia.niannian.app.ui.theme.nnMotion
import com.evlenia.niannian.app.ui.theme.nnSize
import com.evlenia.niannian.app.ui.theme.nnSpace
import com.evlenia.niannian.app.ui.theme.nnType

/**
 * Three top-level sections; Landing.tab() sends every landing other than Work and Studio to CHAT,
 * and MainTabRow shows the cells in this order.
 */
enum class MainTab {
    CHAT,
    WORK,
    STUDIO,
}

/** 路由 → 主 tab。 */
fun Landing.tab(): MainTab = when (this) {
    is Landing.Work -> MainTab.WORK
    is Landing.Studio -> MainTab.STUDIO
    else -> MainTab.CHAT
}

/**
 * 主 tab 顶栏：底部 1px 分隔线；左侧开会话侧栏入口、居中三 tab、右侧可选 `endContent`。
 * 窄屏两侧放不下时 tab 落到第二行（[MainTopBarV2]）。
 */
@Composable
fun MainTopBar(
    selected: MainTab,
    onSelect: (MainTab) -> Unit,
    onOpenDrawer: () -> Unit,
    endContent: (@Composable () -> Unit)? = null,
) = MainTopBarV2(selected, onSelect, onOpenDrawer, endContent)

/**
 * Measures every piece with loose constraints so none is stretched to the full width, then chooses
 * the layout from the room left on each side of the centred tabs.
 */
@Composable
private fun MainTopBarV2(
    selected: MainTab,
    onSelect: (MainTab) -> Unit,
    onOpenDrawer: () -> Unit,
    endContent: (@Composable () -> Unit)?,
) {
    val colors = NnTheme.colors
    // Resolved during composition and handed to the start slot as the drawer button's
    // screen-reader label.
    val sessionsOpen = stringResource(R.string.sessions_open)
    // drawBehind comes before padding, so the divider spans the full bar width including the
    // horizontal padding, and it sits below the second row when the tabs wrap.
    SubcomposeLayout(
        Modifier
            .fillMaxWidth()
            .drawBehind {
                // 底部 1px 分隔线
                drawRect(
                    color = colors.lineDivider,
                    topLeft = Offset(0f, size.height - 1f),
                    size = Size(size.width, 1f),
                )
            }
            .padding(horizontal = nnSpace.related),
    ) { constraints ->
        val loose = constraints.copy(minWidth = 0, minHeight = 0)
        val maxWidth = constraints.maxWidth
        // Minimum height for each row, converted to pixels so it can be compared with the measured
        // placeables.
        val barHeight = NnComponent.Tab.barHeight.roundToPx()
        // Each slot key must stay distinct, and each slot must emit at least one layout node,
        // because .first() throws on an empty list.
        val start = subcompose(TopBarSlot.Start) {
            TopBarIconButton(R.drawable.ic_menu, sessionsOpen, onOpenDrawer, colors.ink1)
        }.first().measure(loose)
        val tabs = subcompose(TopBarSlot.Tabs) {
            MainTabRow(selected, onSelect)
        }.first().measure(loose)
        // The end slot is only subcomposed when content is given; a null end counts as zero width
        // and height in the comparisons below.
        val end = if (endContent == null) {
            null
        } else {
            subcompose(TopBarSlot.End) { endContent() }.first().measure(loose)
        }
        // 侧区最小宽度探针：保证 tab 居中时两侧至少留出一个按钮的宽度
        val probeWidth = subcompose(TopBarSlot.Probe) {
            // Measured with unbounded Constraints() so the probe reports the natural hit-area
            // width no matter how narrow the bar is.
            Box(Modifier.size(NnComponent.Avatar.hit))
        }.first().measure(Constraints()).width
        // Both sides reserve the same width, so the tabs stay centred on the bar rather than
        // centred between unequal side pieces.
        val sideWidth = maxOf(probeWidth, maxOf(start.width, end?.width ?: 0))
        // Example: maxWidth 400 and tabs 240 leave (400 − 240) / 2 = 80 per side. A sideWidth of
        // 48 fits on one row, while a 96-wide end content forces the two-row layout.
        if ((maxWidth - tabs.width) / 2 >= sideWidth) {
            // 单行：tab 居中贴底，两侧垂直居中
            val height = maxOf(barHeight, start.height, tabs.height, end?.height ?: 0)
            layout(maxWidth, height) {
                start.place(0, (height - start.height) / 2)
                // Bottom-aligning the tabs puts their bottom edge, where the selected indicator is
                // drawn, on the bar's bottom edge, where the divider is drawn.
                tabs.place((maxWidth - tabs.width) / 2, height - tabs.height)
                if (end != null) {
                    end.place(maxWidth - end.width, (height - end.height) / 2)
                }
            }
        } else {
            // 两行：首行放两侧，tab 落到第二行
            val topHeight = maxOf(barHeight, maxOf(start.height, end?.height ?: 0))
            val tabsHeight = maxOf(barHeight, tabs.height)
            layout(maxWidth, topHeight + tabsHeight) {
                start.place(0, (topHeight - start.height) / 2)
                if (end != null) {
                    end.place(maxWidth - end.width, (topHeight - end.height) / 2)
                }
                // When the tab row is wider than the bar, coerceAtLeast(0) pins it to the left
                // edge so it overflows on the right only.
                tabs.place(
                    ((maxWidth - tabs.width) / 2).coerceAtLeast(0),
                    topHeight + tabsHeight - tabs.height,
                )
            }
        }
    }
}

/** 头像点击后的冷却时长：切出 + 切入动效，再加 300ms。 */
private val SWITCH_LOCK_MS: Long = (nnMotion.avatarSwitchOut + nnMotion.avatarSwitchIn + 300).toLong()

/**
 * 顶栏头像徽标（[NnComponent.Avatar.bar]，命中区 [NnComponent.Avatar.hit]）：可点时触发 `onClick`，
 * 点击后在 [SWITCH_LOCK_MS] 内丢弃连点；聚焦时显示 ink-1 焦点环；按下时轻微缩小，Reduce Motion 下不缩放。
 * 头像固定使用 [AvatarAccent.NONE]。
 */
@Composable
fun TopBarBadge(
    active: Boolean, style: AvatarStyle, pose: AvatarPose,
    onClick: (() -> Unit)?,
    a11y: String, stateLabel: String, switchLabel: String,
    event: AvatarCueEvent? = null,
) {
    val colors = NnTheme.colors
    // Remembered and passed to clickable so the pressed and focused collectors below see its
    // events. When onClick is null, nothing emits into it, so neither the press scale nor the
    // focus ring ever appears.
    val interaction = remember { MutableInteractionSource() }
    val pressed = interaction.collectIsPressedAsState()
    val focused = interaction.collectIsFocusedAsState()
    val reduce = nnReduceMotion()
    // Shrinks to 0.98 while pressed. Under reduced motion the target stays at 1, so no scaling
    // occurs.
    val scale by animateFloatAsState(
        targetValue = if (pressed.value && !reduce) 0.98f else 1f, // Reduce Motion 不随 pressed 缩放
        animationSpec = tween(nnMotion.press, easing = nnMotion.standard), label = "avatarPress",
    )
    // 连点冷却截止时间（uptime 毫秒）
    var lockUntil by remember { mutableLongStateOf(0L) }
    Box(
        modifier = Modifier
            .size(NnComponent.Avatar.hit) // 命中区，内容用 Avatar.bar
            .then(
                if (focused.value) Modifier.border(
                    NnComponent.Button.focusRing, colors.ink1, CircleShape,
                ) else Modifier,
            )
            .then(
                if (onClick == null) Modifier
                else Modifier.clickable(
                    interactionSource = interaction,
                    indication = null, // 按压反馈由 scale 表达，不用水波
                    onClickLabel = switchLabel, // 语义动作说明
                    role = Role.Button,
                ) {
                    // uptimeMillis is monotonic and ignores wall-clock changes. With an 800 ms
                    // lock, a tap at uptime 10,000 sets the deadline to 10,800, and any tap before
                    // then is ignored.
                    val now = SystemClock.uptimeMillis()
                    if (now < lockUntil) return@clickable // 冷却中：丢弃、无提示态
                    // lockUntil is remembered state, so the deadline survives recomposition. It
                    // restarts at 0 if the badge leaves composition.
                    lockUntil = now + SWITCH_LOCK_MS
                    onClick()
                },
            )
            .semantics {
                // Together with the clickable's onClickLabel, screen readers get the badge
                // description, its current state and the action it performs.
                contentDescription = a11y
                stateDescription = stateLabel
            },
        contentAlignment = Alignment.Center,
    ) {
        // Drawn at bar size inside the larger hit box. Scaling through graphicsLayer shrinks only
        // the drawing and leaves the measured layout unchanged.
        NnAvatar(
            style, butler = active, pose = pose, accent = AvatarAccent.NONE, stage = false,
            modifier = Modifier.size(NnComponent.Avatar.bar).graphicsLayer { scaleX = scale; scaleY = scale },
            cue = event,
        )
    }
}

/**
 * 顶栏图标按钮：以 [NnIconButton] 包一个 [iconRes] 图标（尺寸 iconLg、着色 [tint]）；
 * 读屏文案由 [contentDescription] 提供，图标本身不再带描述。
 */
@Composable
fun TopBarIconButton(
    iconRes: Int,
    contentDescription: String,
    onClick: () -> Unit,
    tint: Color,
    modifier: Modifier = Modifier,
) {
    NnIconButton(onClick, contentDescription, modifier) {
        Icon(
            painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(nnSize.iconLg),
            tint = tint,
        )
    }
}

/** 三个主 tab 的选择行。 */
@Composable
fun MainTabRow(
    selected: MainTab,
    onSelect: (MainTab) -> Unit,
    modifier: Modifier = Modifier,
) {
    // selectableGroup marks the three selectable cells as one set for accessibility services.
    Row(modifier.selectableGroup(), verticalAlignment = Alignment.Top) {
        // Each flag compares against the single selected value, so exactly one cell shows as
        // selected.
        TabCell(stringResource(R.string.main_tab_chat), selected == MainTab.CHAT, { onSelect(MainTab.CHAT) })
        TabCell(stringResource(R.string.main_tab_work), selected == MainTab.WORK, { onSelect(MainTab.WORK) })
        TabCell(stringResource(R.string.main_tab_studio), selected == MainTab.STUDIO, { onSelect(MainTab.STUDIO) })
    }
}

@Composable
private fun TabCell(label: String, selected: Boolean, onClick: () -> Unit) {
    TabCellV2(label, selected, onClick)
}

/** tab 单元格：body 级字、单行，Selected=ink-1/SemiBold · Unselected=ink-3/Normal；选中时底部画 ink-1 圆角指示条。 */
@Composable
private fun TabCellV2(label: String, selected: Boolean, onClick: () -> Unit) {
    val colors = NnTheme.colors
    // The minimum height matches the bar height so a row of cells fills a full bar row. Because
    // selectable comes before padding, the horizontal padding is part of the touch target.
    Box(
        Modifier
            .heightIn(min = NnComponent.Tab.barHeight) // 最小高度同顶栏
            .selectable(selected, onClick = onClick, role = Role.Tab)
            .padding(horizontal = NnComponent.Tab.paddingX),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            label,
            style = nnType.body,
            color = if (selected) colors.ink1 else colors.ink3,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            maxLines = 1,
        )
        // 选中时在单元格底部画指示条
        if (selected) {
            // matchParentSize overlays the cell's content area without affecting its measurement.
            // The indicator therefore spans the width inside the horizontal padding and sits at
            // the cell's bottom.
            Box(Modifier.matchParentSize(), contentAlignment = Alignment.TopStart) {
                // Rounding the corners by half the indicator's thickness gives the bar fully round
                // ends.
                Box(
                    Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(NnComponent.Tab.indicator)
                        .clip(RoundedCornerShape(NnComponent.Tab.indicator / 2))
                        .background(colors.ink1),
                )
            }
        }
    }
}
