package com.talsania.core

/**
 * 落地页。
 * [Work]=作品工作台；[Studio]=创作台（`workId` 可为 null）；
 * [Chat]=会话续接；[Home]=主页。
 */
sealed class Landing {
    /** 作品工作台 */
    object Work : Landing()

    /** 创作台；`workId`=作品 id（可为 null） */
    data class Studio(val workId: String?) : Landing() {
        /**
         * Lets extensions be called as Landing.Studio.name(...).
         */
        companion object
    }

    /** 会话续接：`sessionId`=会话 id */
    data class Chat(val sessionId: String) : Landing() {
        companion object
    }

    /** 主页 */
    object Home : Landing()

    /**
     * Work and Home, being objects, take extensions directly without companions.
     */
    companion object
}
