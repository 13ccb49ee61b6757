/*
 * Orders AgentThreadInfo items newest first by updatedAtSec; a null time counts as 0, so it sorts
 * after positive times.
 */
package com.evlenia.niannian.app

import com.evlenia.niannian.app.agent.AgentThreadInfo

private class ThreadUpdatedAtDescending : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = compareValues((b as AgentThreadInfo).updatedAtSec ?: 0L, (a as AgentThreadInfo).updatedAtSec ?: 0L)
}
