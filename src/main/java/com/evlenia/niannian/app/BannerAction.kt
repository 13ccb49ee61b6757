package com.evlenia.niannian.app

/**
 * An actionable button shown with a banner: its label [text] and what it does ([kind]).
 */
data class BannerAction(
    val text: String,
    val kind: Kind,
) {
    enum class Kind {
        OPEN_MODELS,
    }

    companion object {
        /**
         * Pairs any label with OPEN_MODELS, currently the only kind defined.
         */
        fun openModels(text: String): BannerAction = BannerAction(text, Kind.OPEN_MODELS)
    }
}
