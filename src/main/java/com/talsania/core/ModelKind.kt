package com.talsania.core

/** A model's role in the pipeline. */
enum class ModelKind {
    /**
     * Declaration order fixes ordinal and compareTo; reordering changes both.
     */
    LLM, ASR, TTS, KWS, EMBED, APP;

    companion object
}
