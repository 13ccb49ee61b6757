package com.evlenia.niannian.app

/**
 * State of the "Attach file" option:
 *
 * - [ENABLED]: attaching a file is available.
 * - [DISABLED_IMAGE_MODE]: attaching a file is disabled because of image mode.
 */
enum class AttachFileState {
    ENABLED,
    /**
     * The only disabled state, so image mode is the sole reason the option is unavailable.
     */
    DISABLED_IMAGE_MODE,
}
