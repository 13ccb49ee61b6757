/*
 * A closed result type: Ok carries a HandoffFile, while Failed and TooLarge carry no data.
 */
package com.evlenia.niannian.app.agent

internal sealed class WorkbenchImport {
    data class Ok(val file: HandoffFile) : WorkbenchImport()
    data object Failed : WorkbenchImport()
    data object TooLarge : WorkbenchImport()
}
