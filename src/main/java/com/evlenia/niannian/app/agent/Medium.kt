package com.evlenia.niannian.app.agent

enum class Medium {
    IMAGE,
    ;

    companion object {
        // Unknown values fall back to IMAGE.
        fun parse(raw: String?): Medium = when (raw) {
            "image" -> IMAGE
            else -> IMAGE
        }
    }
}
