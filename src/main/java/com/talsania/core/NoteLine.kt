package com.talsania.core

/** One tagged note entry. */
data class NoteLine(
    var kind: NoteKind,
    var text: String,
) {
    /**
     * Both fields are var and feed equals/hashCode; mutating one changes the hash.
     */
    companion object
}
