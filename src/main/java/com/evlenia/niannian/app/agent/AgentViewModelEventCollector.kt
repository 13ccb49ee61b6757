/*
 * Feeds each AppEvent from a collected flow to the view model's reduce, one event per emit call.
 */
package com.evlenia.niannian.app.agent

import com.talsania.core.AppEvent
import kotlinx.coroutines.flow.FlowCollector

/** 把事件流逐条交给 [AgentViewModel.reduce]。 */
internal class AgentViewModelEventCollector(
    private val model: AgentViewModel,
) : FlowCollector<AppEvent> {
    override suspend fun emit(value: AppEvent) {
        model.reduce(value)
    }
}
