/*
 * Exposes session deletion as a (String) -> Unit callback that passes the id to
 * ChatViewModel.deleteSession.
 */
package com.evlenia.niannian.app

class DeleteSessionFunction(
    private val viewModel: ChatViewModel
) : Function1<String, Unit> {
    override fun invoke(sessionId: String) {
        viewModel.deleteSession(sessionId)
    }
}
