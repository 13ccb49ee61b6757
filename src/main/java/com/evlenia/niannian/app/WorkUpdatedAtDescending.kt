/*
 * Orders WorkSummary items by updatedAt, newest first, by comparing b against a.
 */
package com.evlenia.niannian.app

import com.evlenia.niannian.app.agent.WorkSummary

private class WorkUpdatedAtDescending : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = compareValues((b as WorkSummary).updatedAt, (a as WorkSummary).updatedAt)
}
