/*
 * Lists two generation kinds, TEXT and IMAGE. The companion object is empty.
 */
package com.talsania.core

enum class GenerationKind {

    TEXT,

    IMAGE;

    companion object
}
