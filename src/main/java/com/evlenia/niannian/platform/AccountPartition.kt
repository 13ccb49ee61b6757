package com.evlenia.niannian.platform

import android.content.Context
import android.util.AtomicFile
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream

/**
 * 多账户按账户分区的数据根。
 *
 * 当前激活账户的私有数据挂到 [dataDir] 下；与账户无关的 app 级数据保持在 [sharedDir]。
 *
 * 切换只**改激活指针**（不改名目录）。**默认账户用 `"default"`**，落 `filesDir` 根；
 * 其他账户用其账户键（[KEY_LENGTH] 位），落到 `<filesDir>/accounts/<key>/`。
 *
 * ## 指针文件 `account-partition.json`
 * - `active`：激活分区名（[DEFAULT] = 默认账户，落 `filesDir` 根；否则 = 账户键，
 *   落 `filesDir/accounts/<key>/`）。
 * - `defaultOwner`：占据 `filesDir` 根"默认分区"的账户键，由 [claimDefault] 显式登记。
 *
 * 指针放在 `noBackupFilesDir`，不入 Auto Backup。
 *
 * 读写用 [android.util.AtomicFile]，写到中途失败时旧文件完好。
 */
object AccountPartition {
    /**
     * "default" is 7 characters long and can never pass the 43-character key check, so it can't
     * collide with an account key.
     */
    const val DEFAULT = "default"

    private const val POINTER_FILE = "account-partition.json"
    private const val KEY_ACTIVE = "active"
    private const val KEY_OWNER = "defaultOwner"
    private const val ACCOUNTS_DIR = "accounts"
    // 账户键 = 32 字节无填充 base64url，恒 43 位；
    // 此处只防路径遍历（非 base64url 字符/长度不符一律拒）。
    private const val KEY_LENGTH = 43

    /** 当前激活分区的数据根目录：default → `filesDir`；其他账户 → `accounts/<key>/`。 */
    fun dataDir(context: Context): File {
        val active = active(context)
        if (active == DEFAULT) return context.filesDir
        val dir = File(File(context.filesDir, ACCOUNTS_DIR), active)
        // mkdirs 失败且目录仍不存在 → 回落默认根，不让后续消费者拿到不可用的路径。
        return if (dir.isDirectory || dir.mkdirs() || dir.isDirectory) dir else context.filesDir
    }

    /**
     * 同一 App 内**跨分区共享**的 app 级数据根目录——恒为 `filesDir`，**不随激活账户分区**。
     */
    fun sharedDir(context: Context): File = context.filesDir

    /** 激活分区键（[DEFAULT] 或账户键）。 */
    fun active(context: Context): String = read(context).first

    /** `filesDir` 根的默认分区属于哪个账户（未登记为 null）。 */
    fun defaultOwner(context: Context): String? = read(context).second

    /** [partition] 的所有者：default → 默认分区属主；其他账户分区 → 它本身。null = 属主未知。 */
    fun ownerOf(context: Context, partition: String): String? =
        if (partition == DEFAULT) defaultOwner(context) else partition

    /** 当前激活分区的所有者。 */
    fun activeOwner(context: Context): String? = ownerOf(context, active(context))

    /**
     * 登记默认分区属主：尚未登记则把 [sessionKey] 写为属主；已登记则校验是否与 [sessionKey] 一致。
     * 返回是否允许写入。
     */
    fun claimDefault(context: Context, sessionKey: String): Boolean {
        if (!isValidKey(sessionKey)) return false
        val (active, owner) = read(context)
        // Once an owner is recorded, it is never replaced here. Any other key gets false, and the
        // active pointer is left alone.
        if (owner != null) return owner == sessionKey
        // The current active value is written back unchanged. Only the owner field is added.
        return write(context, active, sessionKey)
    }

    /**
     * 切换当前账户：[sessionKey] 若即默认分区属主（[defaultOwner]），切回默认分区 [DEFAULT]；
     * 否则切到该键的 `accounts/<key>/` 分区。
     */
    fun switchTo(context: Context, sessionKey: String): Boolean {
        if (!isValidKey(sessionKey)) return false
        val owner = read(context).second
        // If this key already owns the default partition, switch back to filesDir rather than
        // accounts/<key>/, so one account's data is never split across two roots. The recorded
        // owner is written back unchanged.
        val target = if (sessionKey == owner) DEFAULT else sessionKey
        if (target != DEFAULT) {
            val dir = File(File(context.filesDir, ACCOUNTS_DIR), target)
            // mkdirs 失败且目录仍不存在 → 拒绝切换，不写指针。
            if (!dir.isDirectory && !dir.mkdirs() && !dir.isDirectory) return false
        }
        return write(context, target, owner)
    }

    // ── 指针读写 ──

    private fun isValidKey(key: String): Boolean {
        // 32 bytes of unpadded base64url come to ceil(32 * 4 / 3) = 43 characters. Any other
        // length is rejected before the per-character check.
        if (key.length != KEY_LENGTH) return false
        // url-safe base64 字符集（含 '-'/'_'）即安全路径段；拒非该字符集（防 ./.. 等穿越/非法段）。
        return key.all { it.isLetterOrDigit() || it == '-' || it == '_' }
    }

    /** 读指针，解析失败/缺失/损坏一律安全回落（默认分区, null 属主）——首启无文件即默认态。 */
    private fun read(context: Context): Pair<String, String?> {
        val file = pointerFile(context)
        if (!file.baseFile.exists() && !File(file.baseFile.path + ".bak").exists()) return DEFAULT to null
        return runCatching {
            val json = JSONObject(String(file.readFully(), Charsets.UTF_8))
            // 同 [isValidKey] 校验：非法分区名回落默认分区。
            val active = (json.opt(KEY_ACTIVE) as? String)
                ?.takeIf { it == DEFAULT || isValidKey(it) } ?: DEFAULT
            // An owner that fails validation reads as null, so a damaged owner field looks the
            // same as an unclaimed default partition.
            val owner = (json.opt(KEY_OWNER) as? String)?.takeIf { isValidKey(it) }
            active to owner
        }.getOrDefault(DEFAULT to null)
    }

    /** 原子写指针（AtomicFile，写失败时旧指针完好）。 */
    @Synchronized
    private fun write(context: Context, active: String, owner: String?): Boolean {
        val file = pointerFile(context)
        val json = JSONObject().apply {
            put(KEY_ACTIVE, active)
            if (owner != null) put(KEY_OWNER, owner)
        }
        // The stream is kept outside runCatching so failWrite runs only after startWrite
        // succeeded.
        var out: FileOutputStream? = null
        return runCatching {
            val stream = file.startWrite().also { out = it }
            stream.write(json.toString().toByteArray(Charsets.UTF_8))
            file.finishWrite(stream)
            true
        }.onFailure {
            out?.let { file.failWrite(it) }
        }.getOrDefault(false)
    }

    private fun pointerFile(context: Context) = AtomicFile(
        File(context.applicationContext.noBackupFilesDir, POINTER_FILE),
    )
}
