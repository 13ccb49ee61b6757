/*
 * Chooses how a new login session treats the active account partition by comparing its owner with
 * the session key. Before that, a legacy key claims default if default is active and has no owner.
 */
package com.evlenia.niannian.app.auth

import android.content.Context
import com.evlenia.niannian.platform.AccountPartition
import com.evlenia.niannian.platform.CoreProvider

/**
 * 登录成功后，按当前分区的持有者决定如何处理本次会话。
 */
object PartitionRouter {

    fun decide(context: Context, sessionKey: String, legacyBoundKey: String?): PartitionDecision {
        // 旧数据迁移：当前分区为 default 且 default 尚无持有者时，以 legacy 键认领之。
        if (
            legacyBoundKey != null &&
            AccountPartition.active(context) == "default" &&
            AccountPartition.defaultOwner(context) == null
        ) {
            AccountPartition.claimDefault(context, legacyBoundKey)
        }

        // Read after the legacy claim so that claim counts here; a matching owner continues, while
        // any other owner requires a switch.
        val owner = AccountPartition.activeOwner(context)
        if (owner == sessionKey) return PartitionDecision.CONTINUE
        if (owner != null) return PartitionDecision.SWITCH_REQUIRED
        // 无持有者：没有用户内容时直接认领 default，否则留待认领。
        val core = CoreProvider.get(context)
        // With no owner and no user content the session claims default at once; otherwise claim()
        // is left for later.
        return if (!core.hasUserContent()) {
            AccountPartition.claimDefault(context, sessionKey)
            PartitionDecision.CONTINUE
        } else {
            PartitionDecision.CLAIM_PENDING
        }
    }

    /** 以 sessionKey 认领 default 分区。 */
    fun claim(context: Context, sessionKey: String): Boolean =
        AccountPartition.claimDefault(context, sessionKey)
}
