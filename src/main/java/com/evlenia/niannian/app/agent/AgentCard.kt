package com.evlenia.niannian.app.agent

/**
 * Sealed, so an exhaustive when over cards stops compiling until any new subclass is handled.
 */
sealed class AgentCard {
    /** Stable card id. */
    abstract val id: String

    data class User(override val id: String, val text: String) : AgentCard()

    /**
     * text is rebuilt from parts on each read and takes no part in equality.
     */
    data class Reasoning(override val id: String, val parts: List<String>) : AgentCard() {
        /**
         * Empty parts are dropped before joining, so ["a", "", "b"] gives "a\n\nb" with no doubled
         * blank line; an empty list gives "".
         */
        val text: String get() = parts.filter { it.isNotEmpty() }.joinToString("\n\n")
    }

    /** [commentary] marks intermediate narration. */
    data class Agent(override val id: String, val text: String, val commentary: Boolean = false) : AgentCard()

    /** A command run by the agent, with its output and result. */
    data class Command(
        override val id: String,
        val title: String,
        val output: String?,
        val exitCode: Long?,
        val durationMs: Long?,
        val status: String?,
    ) : AgentCard()

    /** A group of file changes. */
    data class FileChanges(
        override val id: String,
        val changes: List<Change>,
        val status: String?,
    ) : AgentCard()

    /** Any other item, shown only by its [label]. */
    data class Other(override val id: String, val label: String) : AgentCard()

    /** An image, base64-encoded. */
    data class Image(
        override val id: String,
        val base64: String,
        val status: String?,
        val failure: String?,
        val path: String? = null,
        val remoteUrl: String? = null,
    ) : AgentCard()

    data class TurnError(override val id: String, val text: String) : AgentCard()

    data class Change(
        val path: String,
        val name: String,
        val kind: String,
        val diff: String,
        val add: Int,
        val del: Int,
    )
}
