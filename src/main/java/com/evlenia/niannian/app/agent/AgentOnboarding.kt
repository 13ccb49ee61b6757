package com.evlenia.niannian.app.agent

import android.content.Context
import com.evlenia.niannian.app.ui.ExternalLink

/** Opens the agent activation login page. */
internal object AgentOnboarding {
    /**
     * Opens the login page outside the app. `native=1` is passed on as is.
     */
    fun launch(context: Context) {
        ExternalLink.open(context, "https://work.example/auth/login?native=1")
    }
}
