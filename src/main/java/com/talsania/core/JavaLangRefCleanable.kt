/*
 * Adapts a java.lang.ref.Cleaner registration to UniffiCleaner.Cleanable by delegating clean.
 */
package com.talsania.core

internal class JavaLangRefCleanable(
    val cleanable: java.lang.ref.Cleaner.Cleanable,
) : UniffiCleaner.Cleanable {
    override fun clean() = cleanable.clean()
}
