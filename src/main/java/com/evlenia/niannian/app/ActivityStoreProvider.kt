/*
 * Exposes the activity's ViewModelStore through a no-argument lambda, read at each invocation.
 */
package com.evlenia.niannian.app

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ActivityStoreProvider(private val activity: ComponentActivity) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore =
        activity.viewModelStore
}
