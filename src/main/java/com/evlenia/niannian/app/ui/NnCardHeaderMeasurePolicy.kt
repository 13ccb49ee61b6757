/*
 * Lays out a card header from a required leading child and an optional trailing child. The
 * trailing child is measured first against the full width, and its width decides between two
 * layouts. In the row layout both children share a first baseline. In the stacked layout the
 * trailing child drops below the leading one. Both layouts report the full incoming max width.
 */
package com.evlenia.niannian.app.ui

import androidx.compose.ui.layout.AlignmentLine
import androidx.compose.ui.layout.FirstBaseline
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import com.evlenia.niannian.app.ui.theme.nnSpace
import kotlin.math.max

// Leading and trailing sit side by side on a shared first baseline when they fit;
// otherwise the trailing content is stacked below the leading one.
internal object NnCardHeaderMeasurePolicy : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        val maxWidth = constraints.maxWidth
        // Expects at least one child, since indexing an empty list throws.
        val leading = measurables[0]
        val trailing = measurables.getOrNull(1)
        val trailingPlaceable = trailing?.measure(
            Constraints(minWidth = 0, maxWidth = maxWidth, minHeight = 0, maxHeight = constraints.maxHeight),
        )
        // Uses the leading child's unconstrained preferred width, so a title that would need to
        // wrap forces the stacked layout. With no trailing child the row is always chosen.
        val canHorizontal = trailingPlaceable == null ||
            leading.maxIntrinsicWidth(Int.MAX_VALUE) + trailingPlaceable.width <= maxWidth

        return if (canHorizontal) {
            val trailingW = trailingPlaceable?.width ?: 0
            val leadingMaxWidth = maxWidth - trailingW
            // The leading width is fixed rather than capped, so the trailing child always sits
            // flush at the right edge.
            val leadingPlaceable = leading.measure(
                Constraints(
                    minWidth = leadingMaxWidth,
                    maxWidth = leadingMaxWidth,
                    minHeight = 0,
                    maxHeight = constraints.maxHeight,
                ),
            )
            val leadingRaw = leadingPlaceable[FirstBaseline]
            val trailingRaw = trailingPlaceable?.get(FirstBaseline) ?: AlignmentLine.Unspecified
            // A missing leading baseline borrows the trailing one. If both are missing, the
            // coercion turns Unspecified into 0, so neither child is shifted.
            val leadingBaseline = if (leadingRaw != AlignmentLine.Unspecified) leadingRaw else trailingRaw.coerceAtLeast(0)
            val trailingBaseline = if (trailingRaw != AlignmentLine.Unspecified) trailingRaw else leadingBaseline
            // Example: leading baseline 20 and trailing baseline 14 give top 20. The trailing
            // child is then placed 6 px down, and the height is the lower of the two bottom edges.
            val top = max(leadingBaseline, trailingBaseline)
            val totalHeight = max(
                top - leadingBaseline + leadingPlaceable.height,
                if (trailingPlaceable != null) top - trailingBaseline + trailingPlaceable.height else 0,
            )
            layout(maxWidth, totalHeight) {
                leadingPlaceable.place(0, top - leadingBaseline)
                if (trailingPlaceable != null) {
                    trailingPlaceable.place(leadingMaxWidth, top - trailingBaseline)
                }
            }
        } else {
            val leadingPlaceable = leading.measure(
                Constraints(minWidth = 0, maxWidth = maxWidth, minHeight = 0, maxHeight = constraints.maxHeight),
            )
            // The gap is the theme's tight spacing rounded to pixels and is used only when
            // stacking.
            val gapPx = with(this@measure) { nnSpace.tight.roundToPx() }
            val totalHeight = leadingPlaceable.height + gapPx +
                (trailingPlaceable?.height ?: 0)
            layout(maxWidth, totalHeight) {
                leadingPlaceable.place(0, 0)
                trailingPlaceable?.place(0, leadingPlaceable.height + gapPx)
            }
        }
    }
}
