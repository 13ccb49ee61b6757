/*
 * Keeps the app's auth state (a serialized session, a pending OIDC request and a pending WeChat
 * request) as AES-GCM encrypted files under a no-backup directory, using one AES key held in the
 * Android Keystore. Each write encrypts with the slot's purpose string as additional authenticated
 * data, wraps the IV and ciphertext in a small versioned envelope, commits it through AtomicFile
 * and then reads it back to confirm. Clearing a slot writes a per-slot sentinel instead of
 * deleting the file, and each load maps that sentinel to null. Every file, key and keystore access
 * runs inside a @Synchronized method, so the lazy fields need no locking of their own.
 */
package com.evlenia.niannian.app.auth

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.AtomicFile
import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.OutputStream
import java.security.KeyStore
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * writeBytes is the only step that puts envelope bytes into the AtomicFile stream, so a version
 * that throws exercises the failWrite path in writeEncrypted.
 */
internal class EncryptedAuthStorage(
    context: Context,
    private val directoryOverride: File? = null,
    private val keyAlias: String = "com.evlenia.niannian.app.oidc.v1",
    private val keyStoreFactory: () -> KeyStore = { loadAndroidKeyStore() },
    private val writeBytes: (OutputStream, ByteArray) -> Unit = { output, bytes -> output.write(bytes) }
) {
    // The binding file is only ever read, and the legacy logout file is only ever deleted.
    private data class StorageFiles(
        val session: AtomicFile,
        val binding: AtomicFile,
        val oidcPending: AtomicFile,
        val legacyLogoutPending: AtomicFile,
        val wechatPending: AtomicFile
    )

    private val appContext = context.applicationContext

    // Created on first use. It throws IllegalStateException if the directory still cannot be made,
    // and every later call then fails the same way.
    private val files by lazy(LazyThreadSafetyMode.NONE) {
        val directory = directoryOverride ?: File(appContext.noBackupFilesDir, "oidc")
        // mkdirs() also fails when the directory already exists, so check again afterwards.
        if (!directory.isDirectory && !directory.mkdirs() && !directory.isDirectory) {
            throw IllegalStateException("Unable to create secure auth storage directory")
        }
        StorageFiles(
            AtomicFile(File(directory, "session.bin")),
            AtomicFile(File(directory, "account-binding.bin")),
            AtomicFile(File(directory, "oidc-pending.bin")),
            AtomicFile(File(directory, "logout-pending.bin")),
            AtomicFile(File(directory, "wechat-pending.bin"))
        )
    }
    private val keyStore by lazy(LazyThreadSafetyMode.NONE) { keyStoreFactory() }

    @Synchronized
    fun loadSession(): String? {
        // This returns null only when neither the file nor its AtomicFile backup exists. A bad
        // envelope or a failed tag check throws instead.
        val decoded = readEncrypted(files.session, SESSION_PURPOSE) ?: return null
        if (decoded.contentEquals(SESSION_CLEARED)) return null
        return decoded.toString(Charsets.UTF_8)
    }

    @Synchronized
    fun saveSession(serializedAuthState: String) {
        // Blank input is rejected because clearSession, not an empty session, is how the slot is
        // emptied.
        require(serializedAuthState.isNotBlank())
        writeEncrypted(files.session, SESSION_PURPOSE, serializedAuthState.toByteArray(Charsets.UTF_8))
    }

    @Synchronized
    fun clearSession() {
        // The file keeps existing after clearing, so the next load decrypts the sentinel and
        // returns null.
        writeEncrypted(files.session, SESSION_PURPOSE, SESSION_CLEARED)
    }

    @Synchronized
    fun loadOidcPending(): String? {
        val decoded = readEncrypted(files.oidcPending, OIDC_PENDING_PURPOSE) ?: return null
        if (decoded.contentEquals(OIDC_PENDING_CLEARED)) return null
        return decoded.toString(Charsets.UTF_8)
    }

    @Synchronized
    fun saveOidcPending(serializedPending: String) {
        require(serializedPending.isNotBlank())
        writeEncrypted(files.oidcPending, OIDC_PENDING_PURPOSE, serializedPending.toByteArray(Charsets.UTF_8))
    }

    @Synchronized
    fun clearOidcPending() {
        writeEncrypted(files.oidcPending, OIDC_PENDING_PURPOSE, OIDC_PENDING_CLEARED)
    }

    @Synchronized
    fun deleteLegacyLogoutPending() {
        // Any failure is swallowed, and a missing file is not an error.
        runCatching { files.legacyLogoutPending.delete() }
    }

    @Synchronized
    fun loadWechatPending(): String? {
        val decoded = readEncrypted(files.wechatPending, WECHAT_PENDING_PURPOSE) ?: return null
        if (decoded.contentEquals(WECHAT_PENDING_CLEARED)) return null
        return decoded.toString(Charsets.UTF_8)
    }

    @Synchronized
    fun saveWechatPending(serializedPending: String) {
        require(serializedPending.isNotBlank())
        writeEncrypted(files.wechatPending, WECHAT_PENDING_PURPOSE, serializedPending.toByteArray(Charsets.UTF_8))
    }

    @Synchronized
    fun clearWechatPending() {
        writeEncrypted(files.wechatPending, WECHAT_PENDING_PURPOSE, WECHAT_PENDING_CLEARED)
    }

    @Synchronized
    fun sessionKeyFor(issuer: String, subject: String): String {
        require(issuer.isNotBlank())
        require(subject.isNotBlank() && subject.length <= MAX_SUBJECT_LENGTH)
        // The newline separator makes issuer "ab" with subject "c" hash differently from "a" with
        // "bc", as long as the issuer contains no newline.
        val digest = MessageDigest.getInstance("SHA-256")
            .digest("$issuer\n$subject".toByteArray(Charsets.UTF_8))
        // 32 digest bytes encode to 43 URL-safe characters with no padding.
        return Base64.encodeToString(digest, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }

    @Synchronized
    fun legacyBoundKey(): String? = runCatching {
        readEncrypted(files.binding, BINDING_PURPOSE)
            ?.let { Base64.encodeToString(it, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP) }
    }.getOrNull()

    @Synchronized
    internal fun destroyForTests() {
        files.session.delete()
        files.binding.delete()
        files.oidcPending.delete()
        files.legacyLogoutPending.delete()
        files.wechatPending.delete()
        // Once the key is deleted, any envelope written with it can no longer be decrypted.
        if (keyStore.containsAlias(keyAlias)) keyStore.deleteEntry(keyAlias)
    }

    private fun readEncrypted(file: AtomicFile, purpose: String): ByteArray? {
        val primaryExists = file.baseFile.exists()
        // AtomicFile can leave a ".bak" copy mid-write, and openRead restores from it, so either
        // file counts as present.
        val backupExists = File(file.baseFile.path + ".bak").exists()
        if (!primaryExists && !backupExists) return null
        val envelope = file.openRead().use { it.readBytes() }
        // The minimum is 34 bytes: 4 magic, 1 version, 1 IV length, a 12-byte IV and a 16-byte
        // tag.
        require(envelope.size in MIN_ENVELOPE_SIZE..MAX_ENVELOPE_SIZE)
        DataInputStream(ByteArrayInputStream(envelope)).use { input ->
            val magic = ByteArray(MAGIC.size)
            input.readFully(magic)
            require(magic.contentEquals(MAGIC))
            require(input.readUnsignedByte() == FORMAT_VERSION)
            val ivLength = input.readUnsignedByte()
            require(ivLength in 12..32)
            val iv = ByteArray(ivLength)
            input.readFully(iv)
            // available() on a ByteArrayInputStream is exactly the bytes left, so the ciphertext
            // is everything after the IV.
            val ciphertext = ByteArray(input.available())
            input.readFully(ciphertext)
            require(ciphertext.size >= GCM_TAG_BITS / 8)
            val cipher = Cipher.getInstance(CIPHER)
            cipher.init(
                Cipher.DECRYPT_MODE,
                getOrCreateKey(),
                GCMParameterSpec(GCM_TAG_BITS, iv)
            )
            // The purpose must match the one used when writing, so a file decrypted under another
            // slot's purpose fails the tag check in doFinal.
            cipher.updateAAD(purpose.toByteArray(Charsets.UTF_8))
            return cipher.doFinal(ciphertext)
        }
    }

    private fun writeEncrypted(file: AtomicFile, purpose: String, plaintext: ByteArray) {
        // At the 1 MiB limit of 1,048,576 bytes, the envelope is 1,048,576 + 16 tag + 18 header =
        // 1,048,610 bytes, inside MAX_ENVELOPE_SIZE.
        require(plaintext.isNotEmpty() && plaintext.size <= MAX_PLAINTEXT_SIZE)
        val cipher = Cipher.getInstance(CIPHER)
        // No IV is passed, so the provider picks a fresh random one, which is read back from
        // cipher.iv below.
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey())
        cipher.updateAAD(purpose.toByteArray(Charsets.UTF_8))
        val ciphertext = cipher.doFinal(plaintext)
        val output = ByteArrayOutputStream()
        DataOutputStream(output).use { data ->
            data.write(MAGIC)
            data.writeByte(FORMAT_VERSION)
            // The IV length is written as one byte and read back unsigned, and readers accept only
            // 12 to 32.
            data.writeByte(cipher.iv.size)
            data.write(cipher.iv)
            data.write(ciphertext)
        }
        val bytes = output.toByteArray()
        val stream = file.startWrite()
        try {
            writeBytes(stream, bytes)
            file.finishWrite(stream)
        } catch (exception: Throwable) {
            // failWrite discards the partial write and keeps the previous file, and the exception
            // still reaches the caller.
            file.failWrite(stream)
            throw exception
        }
        // The read-back decrypts from disk with the same purpose, so a commit that did not land,
        // or one that landed with different bytes, throws rather than returning normally.
        val committed = readEncrypted(file, purpose)
            ?: throw IllegalStateException("Atomic auth storage write was not committed")
        if (!committed.contentEquals(plaintext)) {
            throw IllegalStateException("Atomic auth storage write was not committed")
        }
    }

    private fun getOrCreateKey(): SecretKey {
        // Keystore secret keys are fetched without a password. A missing alias or a non-secret
        // entry falls through to key generation.
        val existing = keyStore.getKey(keyAlias, null)
        if (existing is SecretKey) return existing
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE)
        generator.init(
            KeyGenParameterSpec.Builder(
                keyAlias,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setRandomizedEncryptionRequired(true)
                .build()
        )
        return generator.generateKey()
    }

    private companion object {
        /**
         * A KeyStore must be loaded before use, and this one is loaded with no input stream.
         */
        fun loadAndroidKeyStore(): KeyStore = KeyStore.getInstance(ANDROID_KEY_STORE).apply { load(null) }

        const val ANDROID_KEY_STORE = "AndroidKeyStore"
        const val CIPHER = "AES/GCM/NoPadding"
        const val FORMAT_VERSION = 1
        const val GCM_TAG_BITS = 128
        const val MAX_PLAINTEXT_SIZE = 1 shl 20
        const val MAX_ENVELOPE_SIZE = MAX_PLAINTEXT_SIZE + 128
        /**
         * This is the same 34-byte lower bound that readEncrypted checks.
         */
        const val MIN_ENVELOPE_SIZE = 4 + 1 + 1 + 12 + 16
        const val MAX_SUBJECT_LENGTH = 1024
        const val SESSION_PURPOSE = "oidc-session-v1"
        const val BINDING_PURPOSE = "oidc-account-binding-v1"
        const val OIDC_PENDING_PURPOSE = "oidc-pending-v1"
        const val WECHAT_PENDING_PURPOSE = "wechat-pending-v1"
        val MAGIC = byteArrayOf('N'.code.toByte(), 'N'.code.toByte(), 'A'.code.toByte(), 'S'.code.toByte())
        /**
         * Each slot has its own sentinel, and the read-back in writeEncrypted confirms the
         * sentinel like any other payload.
         */
        val SESSION_CLEARED = "session-cleared-v1".toByteArray(Charsets.US_ASCII)
        val OIDC_PENDING_CLEARED = "oidc-pending-cleared-v1".toByteArray(Charsets.US_ASCII)
        val WECHAT_PENDING_CLEARED = "wechat-pending-cleared-v1".toByteArray(Charsets.US_ASCII)
    }
}
