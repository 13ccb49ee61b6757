/*
 * Callback that asks the view model to generate an image from text.
 */
package com.evlenia.niannian.app

internal class GenerateImageRef(private val vm: ChatViewModel) : (String) -> Unit {
    override fun invoke(text: String) {
        vm.generateImageFromText(text)
    }
}
