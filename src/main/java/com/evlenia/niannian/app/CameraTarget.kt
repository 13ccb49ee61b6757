package com.evlenia.niannian.app

import android.net.Uri
import java.io.File

/** Camera capture target: the file on disk paired with its URI. */
data class CameraTarget(
    val file: File,
    val uri: Uri,
)
