package com.talsania.core

/**
 * Installs an APK file that has already been written to local storage.
 */
interface AppInstaller {
    /** Install the local APK at [apkPath] (an absolute on-device path). Returns the install status. */
    fun install(apkPath: String): String

    /**
     * Empty companion gives a target for AppInstaller.Companion extensions.
     */
    companion object
}
