/*
 * Ties converters whose values cross the boundary as RustBuffer.ByValue to fixed lift and lower
 * implementations.
 */
package com.talsania.core

/**
 * @suppress
 */
public interface FfiConverterRustBuffer<KotlinType>: FfiConverter<KotlinType, RustBuffer.ByValue> {
    /**
     * Implementing objects, like the optional converters, leave lift and lower as defined here.
     */
    override fun lift(value: RustBuffer.ByValue): KotlinType = liftFromRustBuffer(value)
    override fun lower(value: KotlinType): RustBuffer.ByValue = lowerIntoRustBuffer(value)
}
