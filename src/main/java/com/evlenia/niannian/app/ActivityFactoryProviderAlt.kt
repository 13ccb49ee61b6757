/*
 * Exposes the activity's default ViewModelProvider.Factory through a no-argument lambda, reading
 * the property at each invocation.
 */
package com.evlenia.niannian.app

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ActivityFactoryProviderAlt(private val activity: ComponentActivity) :
    () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory =
        activity.defaultViewModelProviderFactory
}
