package com.evlenia.niannian.app.agent

import androidx.compose.runtime.Composable
import com.evlenia.niannian.app.ui.NnButton
import com.evlenia.niannian.app.ui.NnButtonSize
import com.evlenia.niannian.app.ui.NnButtonVariant

// File-change row callbacks and the file action button of the workbench screen.

// Each row callback hands the changed file's path to the given handler.
private fun FileChangesCardV2Lambda252Lambda251Lambda249Lambda242Lambda241(onOpenPath: (String) -> Unit, change: AgentCard.Change): Unit {
    // Only the path is forwarded, not the rest of the change.
    onOpenPath(change.path)
    return Unit
}

/**
 * Same body as the handler above; each row passes its own change, so the handler receives that
 * row's path.
 */
private fun FileChangesCardV2Lambda252Lambda251Lambda249Lambda244Lambda243(onOpenPath: (String) -> Unit, change: AgentCard.Change): Unit {
    onOpenPath(change.path)
    return Unit
}

private fun FileChangesCardV2Lambda252Lambda251Lambda249Lambda246Lambda245(onOpenPath: (String) -> Unit, change: AgentCard.Change): Unit {
    onOpenPath(change.path)
    return Unit
}

private fun FileChangesCardV2Lambda252Lambda251Lambda249Lambda248Lambda247(onOpenPath: (String) -> Unit, change: AgentCard.Change): Unit {
    onOpenPath(change.path)
    return Unit
}

@Composable
private fun FileActionV2(label: String, onClick: () -> Unit) {
    // Callers choose only the label and click handler. The variant is always plain and the size
    // always small.
    NnButton(label, onClick, variant = NnButtonVariant.Plain, size = NnButtonSize.Sm)
}
