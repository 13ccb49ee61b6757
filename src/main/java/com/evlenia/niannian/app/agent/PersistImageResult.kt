/*
 * Applies the outcome of saving an image card to disk by attaching the saved path to the card and
 * republishing the card list.
 */
package com.evlenia.niannian.app.agent

import android.util.Log

internal class PersistImageResult(
    private val model: AgentViewModel,
    private val card: AgentCard.Image,
    private val path: String?,
) : Runnable {

    override fun run() {
        // This runs first, so the id is released whatever the outcome.
        model.persistingImages.remove(card.id)
        if (path != null && model.fold.attachImagePath(card.id, path)) {
            Log.i("Workbench", "image persisted \u2192 $path")
            model._state.value = model._state.value.copy(cards = model.fold.cards())
        } else if (path == null) {
            Log.w("Workbench", "image persist failed (id=${card.id})，保持 base64 兜底")
        }
    }
}
