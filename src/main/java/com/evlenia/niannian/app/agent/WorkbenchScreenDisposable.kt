package com.evlenia.niannian.app.agent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

/**
 * Watches the host lifecycle while the screen is shown; on leaving composition
 * the observer is removed and the screen is paused.
 */
@Composable
fun WorkbenchScreenDisposable(vm: AgentViewModel) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // A new owner or vm disposes the old effect, pausing the screen, before re-registering.
    DisposableEffect(lifecycleOwner, vm) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_STOP -> vm.pauseScreen()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            // Pause here too: once the observer is removed, leaving composition sends it no
            // ON_STOP.
            vm.pauseScreen()
        }
    }
}
