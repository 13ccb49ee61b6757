/*
 * Applies the result of a file download: relPath always leaves retrieving, and a success records
 * it against the returned local file in retrieved while a failure sets lastError.
 */
package com.evlenia.niannian.app.agent

import android.util.Log
import kotlin.Result

internal class RetrieveFileResult(
    private val r: Result<String>,
    private val model: AgentViewModel,
    private val relPath: String,
) : Runnable {

    override fun run() {
        if (r.isSuccess) {
            // getOrThrow cannot throw here because isSuccess was checked.
            val file = r.getOrThrow()
            Log.i("Workbench", "download ok \u2192 $file")
            model._state.value = model._state.value.copy(
                retrieving = model._state.value.retrieving - relPath,
                retrieved = model._state.value.retrieved + (relPath to file),
            )
        }
        r.exceptionOrNull()?.let { e ->
            model._state.value = model._state.value.copy(
                retrieving = model._state.value.retrieving - relPath,
                lastError = e.message,
            )
        }
    }
}
