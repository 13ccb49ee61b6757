/*
 * Defines four version kinds and a parser from lowercase strings.
 */
package com.evlenia.niannian.app.agent

/** 版本来源；parse 遇到空值或未知值时取 GENERATE。 */
enum class VersionKind {
    GENERATE, EDIT, REGION, IMPORT;

    companion object {
        /**
         * Matching is exact and case-sensitive, so "Edit" or "EDIT" also yields GENERATE.
         */
        fun parse(s: String?): VersionKind =
            when (s) { "edit" -> EDIT; "region" -> REGION; "import" -> IMPORT; else -> GENERATE }
    }
}
