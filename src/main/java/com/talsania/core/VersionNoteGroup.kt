/*
 * Groups note lines under one version code, a version name and a date string.
 */
package com.talsania.core

data class VersionNoteGroup (
    var `versionCode`: kotlin.Long, 
    var `versionName`: kotlin.String, 
    var `date`: kotlin.String, 
    var `lines`: List<NoteLine>
) {
    companion object
}
