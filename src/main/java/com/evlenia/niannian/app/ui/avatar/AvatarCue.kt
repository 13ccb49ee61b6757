/*
 * Lists the cue kinds that AvatarCueEvent and AvatarStill carry.
 */
package com.evlenia.niannian.app.ui.avatar

/**
 * 念念这一轮做的、值得用一个小表情说出来的事。
 */
enum class AvatarCue {
    NOTED,

    WOKE,

    MISSED,

    NOD,
}
