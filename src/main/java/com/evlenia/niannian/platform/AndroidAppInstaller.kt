/*
 * Checks a downloaded APK and hands it to the system package installer, reporting back a status
 * string where "" means the install screen was opened. install wraps installInner so that any
 * Throwable becomes "install failed". installInner first checks that the file exists, then runs
 * signedLikeUs, then checks the unknown-sources permission, and finally starts ACTION_VIEW on a
 * FileProvider URI. Because of this order, a missing file never reaches archive parsing, and the
 * settings page opens only for an APK that has already passed the package-name and certificate
 * comparison.
 */
package com.evlenia.niannian.platform

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.content.FileProvider
import com.talsania.core.AppInstaller
import java.io.File

/**
 * Android [AppInstaller]：把下载完的 APK 交给系统安装器。
 *
 * - 先校验安装包与本程序**同签名且同包名**（防被篡改 APK）；
 * - 未授权「安装未知应用」→ 跳设置授权，返回 [ERR_UNKNOWN_SOURCE_DENIED]；
 * - 已授权 → FileProvider content:// + ACTION_VIEW 拉起系统安装 UI，返回 ""（用户确认交还系统，不回报成功）。
 *
 * 入口 catch Throwable，永不把异常抛进 Rust FFI 帧（防 panic 闪退）。
 */
class AndroidAppInstaller(private val context: Context) : AppInstaller {

    /**
     * Callers can tell success from failure only by an empty versus a non-empty string; every
     * failure path returns a fixed code or an exception message.
     */
    override fun install(apkPath: String): String =
        try {
            installInner(apkPath)
        } catch (t: Throwable) {
            Log.e(TAG, "FFI 回调 install 异常已拦截（防 Rust panic 闪退）", t)
            "install failed"
        }

    private fun installInner(apkPath: String): String {
        val apk = File(apkPath)
        // A missing path and a path that names a directory both return not_found.
        if (!apk.isFile) return ERR_NOT_FOUND

        // 防篡改：下载的 APK 必须与本程序同签名 + 同包名，否则拒绝安装。
        if (!signedLikeUs(apk)) return ERR_SIGNATURE_MISMATCH

        // 「安装未知应用」权限：未授权先引导用户去设置页开启，本次不安装。
        if (!context.packageManager.canRequestPackageInstalls()) {
            // Opens the per-app "install unknown apps" settings page for this package; NEW_TASK is
            // set because context need not be an Activity.
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                data = Uri.parse("package:${context.packageName}")
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // 授权页打不开只记日志。
            runCatching { context.startActivity(intent) }
                .exceptionOrNull()?.let { Log.w(TAG, "打开未知来源授权页失败", it) }
            // Nothing is installed on this call even if the user grants the permission, so the
            // caller must call install again afterwards.
            return ERR_UNKNOWN_SOURCE_DENIED
        }

        // FileProvider：content://<authority>.fileprovider 让系统安装器读私有目录 APK。
        return try {
            val contentUri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                apk,
            )
            val viewIntent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(contentUri, MIME_APK)
                // The read grant lets the installer process open the content URI, since the file
                // itself is private to this app.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(viewIntent)
            "" // 安装 UI 已拉起，结果由用户确认，不回报 Ok 也不回错
        } catch (t: Exception) {
            Log.w(TAG, "拉起系统安装器失败", t)
            // Ends here if FileProvider cannot map the file or no activity handles the intent; the
            // message can be null, so a fixed fallback is used.
            t.message ?: "install intent failed"
        }
    }

    /** 校验安装包 APK == 本包名 && 签名证书集合完全一致。 */
    private fun signedLikeUs(apk: File): Boolean {
        val pm = context.packageManager
        // The same flag is used for both the archive and the running app, and it must match the
        // field that signerCerts reads on each API level.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            PackageManager.GET_SIGNING_CERTIFICATES
        else
            @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES

        val archive = pm.getPackageArchiveInfo(apk.absolutePath, flags)
        if (archive == null) {
            Log.w(TAG, "安装包无法解析（损坏或不是 APK）")
            return false
        }
        if (archive.packageName != context.packageName) {
            Log.w(TAG, "安装包包名不符：${archive.packageName} != ${context.packageName}")
            return false
        }

        val apkSigs = signerCerts(archive)
        // If looking up our own package fails, self is null, signerCerts returns null, and the
        // check below rejects the APK.
        val self = runCatching { pm.getPackageInfo(context.packageName, flags) }.getOrNull()
        val selfSigs = signerCerts(self)
        // A null or empty set on either side is never treated as a match.
        if (apkSigs.isNullOrEmpty() || selfSigs.isNullOrEmpty()) {
            Log.w(TAG, "取不到签名证书（安装包 ${apkSigs?.size} / 本机 ${selfSigs?.size}）")
            return false
        }
        // Compares sets, so order does not matter but every signer must match: for example, APK
        // {A} against self {A, B} is rejected.
        val same = apkSigs == selfSigs
        if (!same) Log.w(TAG, "安装包签名与本应用不一致，拒绝安装")
        return same
    }

    /** 取安装包签名证书集合（P+ 用 signingInfo，旧版用 signatures；用字符串集合判等）。 */
    private fun signerCerts(info: PackageInfo?): Set<String>? {
        if (info == null) return null
        val sigs: Array<Signature>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            info.signingInfo?.apkContentsSigners
        } else {
            @Suppress("DEPRECATION") info.signatures
        }
        // Each certificate is compared through its toCharsString text form, and duplicate entries
        // collapse in the set.
        return sigs?.map { it.toCharsString() }?.toSet()
    }

    private companion object {
        const val TAG = "AppInstaller"
        const val MIME_APK = "application/vnd.android.package-archive"
        const val ERR_NOT_FOUND = "not_found"
        const val ERR_SIGNATURE_MISMATCH = "signature_mismatch"
        const val ERR_UNKNOWN_SOURCE_DENIED = "unknown_source_denied"
    }
}
