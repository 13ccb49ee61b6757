/*
 * Runs model downloads inside an Android foreground service and reports progress, failure and
 * completion to ChatCore, while showing progress in one ongoing notification. Each start request
 * gets its own background thread, which first probes the URL with a one-byte Range request. If the
 * server answers 206 with a total of at least two chunks, up to MAX_CONNECTIONS worker threads
 * fetch the chunks into a file preallocated to full size, and finished chunk indices are saved to
 * a sidecar .meta JSON file. Everything else is fetched as one stream that resumes from the file's
 * current length. The jobs map is the shared state: it blocks duplicate starts, carries cancel
 * flags to the download threads, and the service stops only when it is empty. Every HTTP request
 * goes through openWithRedirects.
 */
package com.evlenia.niannian.platform

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock

import androidx.core.app.ServiceCompat

import com.talsania.core.ChatCore
import com.talsania.core.DownloadRequest

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

import org.json.JSONArray
import org.json.JSONObject

/**
 * 模型下载前台服务：下载挂在前台服务上，用 HttpURLConnection 自己跟随重定向。
 *
 * 并发分块：先用 Range: bytes=0-0 探测，服务器支持 Range 且总大小不小于 16 MiB 时切成 8 MiB 块，
 * 最多 8 个连接同时拉；任一块不再返回 206（源变了）就让下载失败并清掉 part 与 .meta。
 * 块进度持久化到旁路的 .meta 文件，中断后下次从未完成的块续拉。
 * 服务器不支持 Range 或文件较小时回落单线程顺序下载。
 */
class ModelDownloadService : Service() {

    /**
     * Result of probeRemote; total is -1 when the 206 reply has no usable Content-Range total.
     */
    private class Probe(val total: Long, val etag: String?, val acceptRanges: Boolean)
    /**
     * Splits total into fixed-size chunks; done is shared by all workers and is only written under
     * synchronized(plan).
     */
    private class ChunkPlan(val total: Long, val chunkSize: Long, val etag: String?) {
        /**
         * Ceiling division, e.g. total 20 MiB with 8 MiB chunks gives 3 chunks, the last one 4 MiB
         * long.
         */
        val count = ((total + chunkSize - 1) / chunkSize).toInt()
        val done = BooleanArray(count)
        fun chunkLen(i: Int) = minOf(chunkSize, total - i * chunkSize)
        /**
         * Bytes already on disk from finished chunks, used to seed the shared progress counter
         * when resuming.
         */
        fun doneBytes() = done.indices.filter { done[it] }.sumOf { chunkLen(it) }
    }

    /**
     * Per-download state shared between the starter thread and all chunk workers of one model id.
     */
    private class Job {
        @Volatile var cancelled = false
        @Volatile var sourceChanged = false
        /**
         * Holds only the first worker exception (set with compareAndSet); once it is set, every
         * worker stops taking new chunks.
         */
        val failure = AtomicReference<Exception?>(null)
        /**
         * Elapsed-realtime timestamp of the last progress report, so that concurrent workers
         * report at most once per REPORT_INTERVAL_MS.
         */
        val lastReport = AtomicLong(0)
    }

    /**
     * Keyed by model id; an entry exists exactly while that model's download thread is running.
     */
    private val jobs = ConcurrentHashMap<String, Job>()
    /**
     * Lets download threads run stopIfIdle on the main thread after they finish.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    companion object {
        private const val ACTION_START = "com.evlenia.niannian.platform.download.START"
        private const val ACTION_CANCEL = "com.evlenia.niannian.platform.download.CANCEL"
        private const val EXTRA_MODEL_ID = "model_id"
        private const val EXTRA_URL = "url"
        private const val EXTRA_DEST = "dest"
        private const val EXTRA_TOTAL = "total_bytes"
        private const val EXTRA_NAME = "display_name"
        private const val CHANNEL_ID = "model_download"
        private const val NOTIFICATION_ID = 1001

        private const val REPORT_INTERVAL_MS = 500L
        private const val BUFFER_SIZE = 256 * 1024
        private const val MAX_CONNECTIONS = 8
        private const val CHUNK_SIZE = 8L * 1024 * 1024
        private const val MAX_REDIRECTS = 5
        private const val CHUNK_RETRIES = 2
        private const val RETRY_DELAY_MS = 1000L
        private const val META_SUFFIX = ".meta"

        // The Intent carries only primitive extras, so the request fields are copied one by one;
        // totalBytes is converted to Long for the extra.
        fun start(context: Context, request: DownloadRequest) {
            val intent = Intent(context, ModelDownloadService::class.java)
                .setAction(ACTION_START)
                .putExtra(EXTRA_MODEL_ID, request.modelId)
                .putExtra(EXTRA_URL, request.url)
                .putExtra(EXTRA_DEST, request.destPath)
                .putExtra(EXTRA_TOTAL, request.totalBytes.toLong())
                .putExtra(EXTRA_NAME, request.displayName)
            // 下载请求走 startForegroundService；onStartCommand 里会立即 startForeground
            context.startForegroundService(intent)
        }

        // Only sets the job's cancel flag; the running threads notice it between buffer reads and
        // then report the failure themselves.
        fun cancel(context: Context, modelId: String) {
            val intent = Intent(context, ModelDownloadService::class.java)
                .setAction(ACTION_CANCEL)
                .putExtra(EXTRA_MODEL_ID, modelId)
            // 取消路径不调 startForeground，所以用普通 startService，下面 stopIfIdle 走 stopSelf 即可
            context.startService(intent)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Every path returns START_NOT_STICKY, so a killed service is not restarted with a null
     * intent, and an interrupted download resumes only when start is called again.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_START -> {
                val modelId = intent.getStringExtra(EXTRA_MODEL_ID)
                val url = intent.getStringExtra(EXTRA_URL)
                val dest = intent.getStringExtra(EXTRA_DEST)
                val total = intent.getLongExtra(EXTRA_TOTAL, 0)
                val name = intent.getStringExtra(EXTRA_NAME) ?: modelId ?: ""
                // Calls startForeground before any validation, because a service launched with
                // startForegroundService must enter the foreground even when the request turns out
                // to be invalid or a duplicate.
                startInForeground(buildNotification(getString(R.string.dl_preparing, name), 0, true))
                // A malformed request creates no job, so stopIfIdle stops the service unless
                // another download is still running.
                if (modelId == null || url == null || dest == null) {
                    stopIfIdle()
                    return START_NOT_STICKY
                }
                // 同一模型已在下载就忽略重复请求
                if (jobs.containsKey(modelId)) return START_NOT_STICKY
                // The job is registered before the thread starts, so a cancel that arrives right
                // after this call already finds it.
                val job = Job().also { jobs[modelId] = it }
                Thread {
                    try {
                        runDownload(modelId, url, dest, total, name, job)
                    } catch (e: Exception) {
                        core().reportDownloadFailed(modelId, e.message ?: getString(R.string.dl_failed))
                    } finally {
                        // Removing the job before the posted stopIfIdle runs lets the service stop
                        // once the last download ends, whether it succeeded, failed or was
                        // cancelled.
                        jobs.remove(modelId)
                        mainHandler.post { stopIfIdle() }
                    }
                }.start()
            }
            ACTION_CANCEL -> {
                // An unknown id is ignored. If any download is still running, stopIfIdle leaves
                // the service up, and that download's thread stops the service later.
                intent.getStringExtra(EXTRA_MODEL_ID)?.let { jobs[it]?.cancelled = true }
                stopIfIdle()
            }
        }
        return START_NOT_STICKY
    }

    // ---------- 下载入口 ----------

    private fun runDownload(modelId: String, url: String, dest: String, expectedTotal: Long, name: String, job: Job) {
        val core = core()
        val part = File(dest)
        val meta = File(dest + META_SUFFIX)
        part.parentFile?.mkdirs()
        // Without a .meta file, a part at least as long as the expected size counts as finished
        // with no network access. The .meta check matters because a chunked download preallocates
        // the file to full length.
        if (!meta.exists() && expectedTotal > 0 && part.length() >= expectedTotal) {
            core.reportDownloadComplete(modelId)
            return
        }
        val probe = probeRemote(url)
        // The server's total wins; the caller's estimate is used only when the probe could not
        // read one.
        val total = if (probe.total > 0) probe.total else expectedTotal
        // Falls back to one stream when ranges are refused or the file is under two chunks, e.g.
        // 12 MiB; an unknown total (-1 and no estimate) also ends up here.
        if (!probe.acceptRanges || total < 2 * CHUNK_SIZE) {
            // A file left by a chunked download is preallocated and has holes, so its length is
            // not a valid resume point for sequential download, and both files are discarded.
            if (meta.exists()) { meta.delete(); part.delete() }
            runSequential(core, modelId, url, part, total, name, job)
            return
        }
        runChunked(core, modelId, url, part, meta, total, probe.etag, name, job)
    }

    // ---------- 分块并发下载 ----------

    private fun runChunked(core: ChatCore, modelId: String, url: String, part: File, meta: File, total: Long, etag: String?, name: String, job: Job) {
        // Workers pull chunk indices from this lock-free queue, so each pending chunk is claimed
        // by exactly one worker.
        val plan = loadOrInitPlan(part, meta, total, etag)
        val pending = ConcurrentLinkedQueue<Int>()
        for (i in 0 until plan.count) if (!plan.done[i]) pending.add(i)
        val downloaded = AtomicLong(plan.doneBytes())
        core.reportDownloadProgress(modelId, downloaded.get().toULong(), total.toULong())

        if (pending.isNotEmpty()) {
            // The .meta is written before setLength. Otherwise a crash right after preallocation
            // would leave a full-length part with no .meta, which runDownload would treat as
            // complete.
            persistMeta(meta, plan)
            RandomAccessFile(part, "rw").use { it.setLength(total) }
            val threads = ArrayList<Thread>()
            // Starts no more threads than there are pending chunks, e.g. 3 remaining chunks start
            // 3 workers even though up to 8 are allowed.
            for (w in 0 until minOf(MAX_CONNECTIONS, pending.size)) {
                val t = Thread({ chunkWorker(core, modelId, url, part, meta, plan, pending, downloaded, name, job) }, "model-dl-$modelId-$w")
                t.start()
                threads += t
            }
            // Waits for every worker, so the checks below see the final cancel and failure state.
            for (t in threads) t.join()
        }

        // On cancel the part and .meta are kept, so a later start resumes from the finished
        // chunks.
        if (job.cancelled) {
            core.reportDownloadFailed(modelId, "cancelled"); return
        }
        // Ordinary failures keep the files for a resume; only a changed source throws them away,
        // because its bytes cannot be mixed with the old ones.
        job.failure.get()?.let { e ->
            if (job.sourceChanged) { part.delete(); meta.delete() }
            core.reportDownloadFailed(modelId, e.message ?: getString(R.string.dl_failed)); return
        }
        // Removing .meta marks the part as complete for the early check in runDownload.
        meta.delete()
        core.reportDownloadProgress(modelId, total.toULong(), total.toULong())
        updateNotification(getString(R.string.dl_verifying, name), total, total)
        core.reportDownloadComplete(modelId)
    }

    /**
     * Any restore problem (different total or chunk size, mismatched ETag, missing part, bad
     * index, unreadable JSON) throws away both files and starts from an empty plan.
     */
    private fun loadOrInitPlan(part: File, meta: File, total: Long, etag: String?): ChunkPlan {
        val plan = ChunkPlan(total, CHUNK_SIZE, etag)
        if (meta.exists()) {
            val restored = runCatching {
                val j = JSONObject(meta.readText())
                if (j.getLong("total") != total || j.getLong("chunk") != CHUNK_SIZE) return@runCatching false
                val metaTag = j.optString("etag")
                // The ETags are compared only when both the saved one and the probed one are
                // known; an empty saved tag matches any value.
                if (metaTag.isNotEmpty() && etag != null && metaTag != etag) return@runCatching false
                if (!part.exists()) return@runCatching false
                val arr = j.getJSONArray("done")
                for (i in 0 until arr.length()) {
                    val idx = arr.getInt(i)
                    if (idx in 0 until plan.count) plan.done[idx] = true else return@runCatching false
                }
                true
            }.getOrDefault(false)
            if (!restored) { meta.delete(); part.delete(); plan.done.fill(false) }
        } else if (part.exists()) {
            // A part with no .meta is treated as a contiguous prefix from an earlier sequential
            // download. Only chunks it fully covers count as done, e.g. a 20 MiB part marks chunks
            // 0 and 1 done but not chunk 2.
            if (part.length() > total) { part.delete(); return plan }
            for (i in 0 until plan.count) plan.done[i] = (i + 1) * CHUNK_SIZE <= part.length()
        }
        return plan
    }

    /**
     * Each worker opens its own RandomAccessFile, so seeks and writes of different workers do not
     * share one file pointer.
     */
    private fun chunkWorker(core: ChatCore, modelId: String, url: String, part: File, meta: File, plan: ChunkPlan,
                            pending: ConcurrentLinkedQueue<Int>, downloaded: AtomicLong, name: String, job: Job) {
        RandomAccessFile(part, "rw").use { raf ->
            while (!job.cancelled && job.failure.get() == null) {
                val idx = pending.poll() ?: break
                try {
                    downloadChunk(raf, url, plan, idx, downloaded, job)
                    // The lock makes the done update and the .meta rewrite atomic across workers,
                    // so the saved list never misses a chunk another worker just finished.
                    synchronized(plan) { plan.done[idx] = true; persistMeta(meta, plan) }
                    maybeReport(core, modelId, name, downloaded.get(), plan.total, job)
                } catch (e: Exception) {
                    // Recording the failure also stops the other workers, both at their next chunk
                    // and inside their read loops.
                    job.failure.compareAndSet(null, e)
                }
            }
        }
    }

    private fun downloadChunk(raf: RandomAccessFile, url: String, plan: ChunkPlan, idx: Int, downloaded: AtomicLong, job: Job) {
        val start = idx * plan.chunkSize
        // The end offset is inclusive, e.g. chunk 1 of 8 MiB chunks covers bytes 8388608 to
        // 16777215.
        val end = start + plan.chunkLen(idx) - 1
        var attempt = 0
        while (true) {
            attempt++
            var written = 0L
            try {
                val conn = openWithRedirects(url, start, end, plan.etag)
                try {
                    // With If-Range sent, a replaced source gets 200 instead of 206. That case is
                    // marked sourceChanged, which the retry check below rethrows at once.
                    if (conn.responseCode != 206) {
                        // 不再是 206（416/200）：源文件变了或不支持 Range，part 无法拼接
                        job.sourceChanged = true
                        throw IOException(getString(R.string.dl_source_changed))
                    }
                    conn.inputStream.use { input ->
                        raf.seek(start)
                        val buf = ByteArray(BUFFER_SIZE)
                        var remaining = end - start + 1
                        while (remaining > 0) {
                            if (job.cancelled || job.failure.get() != null) throw IOException("aborted")
                            // Reads never go beyond the chunk's remaining length, so a server that
                            // sends extra bytes cannot overwrite the next chunk.
                            val read = input.read(buf, 0, minOf(buf.size.toLong(), remaining).toInt())
                            if (read < 0) throw IOException("connection truncated")
                            raf.write(buf, 0, read)
                            written += read
                            remaining -= read
                            downloaded.addAndGet(read.toLong())
                        }
                    }
                } finally {
                    conn.disconnect()
                }
                return
            } catch (e: Exception) {
                // Removes this attempt's partial bytes from the shared counter, because a retry
                // rewrites the chunk from its start.
                downloaded.addAndGet(-written)
                // Allows CHUNK_RETRIES retries, so at most three attempts in total; aborts, other
                // workers' failures and source changes are never retried.
                if (job.cancelled || job.failure.get() != null || job.sourceChanged || attempt > CHUNK_RETRIES) throw e
                Thread.sleep(RETRY_DELAY_MS)
            }
        }
    }

    /**
     * Saves total, chunk size and ETag next to the done indices, so loadOrInitPlan can refuse a
     * plan that no longer matches the remote file.
     */
    private fun persistMeta(meta: File, plan: ChunkPlan) {
        val arr = JSONArray()
        for (i in 0 until plan.count) if (plan.done[i]) arr.put(i)
        val j = JSONObject()
            .put("v", 1)
            .put("total", plan.total)
            .put("chunk", plan.chunkSize)
            .put("etag", plan.etag ?: "")
            .put("done", arr)
        // Writes a temp file and renames it over .meta, so a crash leaves either the old or the
        // new JSON rather than a truncated one.
        val tmp = File(meta.path + ".tmp")
        tmp.writeText(j.toString())
        // If the rename fails, deletes the target and renames again.
        if (!tmp.renameTo(meta)) { meta.delete(); tmp.renameTo(meta) }
    }

    private fun maybeReport(core: ChatCore, modelId: String, name: String, got: Long, total: Long, job: Job) {
        val now = SystemClock.elapsedRealtime()
        val last = job.lastReport.get()
        // The compareAndSet lets only one of several workers that pass the interval check at the
        // same moment report.
        if (now - last >= REPORT_INTERVAL_MS && job.lastReport.compareAndSet(last, now)) {
            core.reportDownloadProgress(modelId, got.toULong(), total.coerceAtLeast(0).toULong())
            updateNotification(name, got, total)
        }
    }

    // ---------- 单线程顺序下载（不支持 Range / 文件较小）----------

    private fun probeRemote(url: String): Probe {
        // Sends Range bytes=0-0 to learn the size and whether ranges are supported without
        // downloading the file body.
        val conn = openWithRedirects(url, 0, 0)
        try {
            val code = conn.responseCode
            return when (code) {
                200 -> Probe(conn.contentLengthLong, conn.getHeaderField("ETag"), false)
                206 -> {
                    // Reads the total after the last slash, e.g. bytes 0-0/1048576 gives 1048576;
                    // a missing header or a * total gives -1.
                    val total = conn.getHeaderField("Content-Range")
                        ?.substringAfterLast('/')?.toLongOrNull() ?: -1L
                    Probe(total, conn.getHeaderField("ETag"), true)
                }
                else -> throw IOException("HTTP ${conn.responseCode}")
            }
        } finally {
            conn.disconnect()
        }
    }

    /**
     * Resumes by appending to the existing file; a 200 reply overwrites the file from the start
     * instead of appending.
     */
    private fun runSequential(core: ChatCore, modelId: String, url: String, part: File, expectedTotal: Long, name: String, job: Job) {
        var downloaded = if (part.exists()) part.length() else 0L
        // When the file is empty or missing, no Range header is sent, so the server answers 200
        // with the whole file.
        var conn = openWithRedirects(url, downloaded)
        when (conn.responseCode) {
            200 -> downloaded = 0L // 不支持断点续传，重头来
            206 -> Unit // 从已有长度续传
            // 416 means the saved offset is not a valid range for the remote file, so the part is
            // deleted and the download restarts without a Range header.
            416 -> { conn.disconnect(); part.delete(); downloaded = 0L; conn = openWithRedirects(url, 0); if (conn.responseCode !in 200..299) { val c = conn.responseCode; conn.disconnect(); throw IOException("HTTP $c") } }
            else -> { val c = conn.responseCode; conn.disconnect(); throw IOException("HTTP $c") }
        }
        // 服务端给了大小就用它覆盖传入的预估总大小
        var total = when {
            // A 206 Content-Length counts only the remaining bytes, e.g. 3000 bytes on disk plus a
            // 7000-byte reply gives a total of 10000.
            conn.responseCode == 206 && conn.contentLengthLong > 0 -> downloaded + conn.contentLengthLong
            conn.contentLengthLong > 0 -> conn.contentLengthLong
            else -> expectedTotal
        }
        conn.inputStream.use { input ->
            FileOutputStream(part, downloaded > 0).use { out ->
                val buf = ByteArray(BUFFER_SIZE)
                var lastReportAt = 0L
                while (true) {
                    // On cancel, writing stops and the bytes received so far stay on disk for a
                    // later resume.
                    if (job.cancelled) { core.reportDownloadFailed(modelId, "cancelled"); return }
                    val read = input.read(buf)
                    if (read < 0) break
                    out.write(buf, 0, read)
                    downloaded += read
                    val now = SystemClock.elapsedRealtime()
                    if (now - lastReportAt >= REPORT_INTERVAL_MS) {
                        lastReportAt = now
                        core.reportDownloadProgress(modelId, downloaded.toULong(), total.coerceAtLeast(0).toULong())
                        updateNotification(name, downloaded, total)
                    }
                }
            }
        }
        core.reportDownloadProgress(modelId, downloaded.toULong(), total.coerceAtLeast(0).toULong())
        updateNotification(getString(R.string.dl_verifying, name), downloaded, total)
        core.reportDownloadComplete(modelId)
    }

    /** 手动跟随 30x（最多 MAX_REDIRECTS 次），每一跳都自己补 Range / If-Range 头。 */
    private fun openWithRedirects(startUrl: String, rangeFrom: Long, rangeTo: Long = -1, ifRangeEtag: String? = null): HttpURLConnection {
        // Follows up to MAX_REDIRECTS responses: if all of them are 3xx, the loop ends and the
        // method throws.
        var current = URL(startUrl)
        repeat(MAX_REDIRECTS) {
            val conn = (current.openConnection() as HttpURLConnection).apply {
                instanceFollowRedirects = false
                connectTimeout = 15_000
                readTimeout = 30_000
                // Asks for the unencoded body so that Range offsets and the counted bytes match
                // the stored file.
                setRequestProperty("Accept-Encoding", "identity")
                // Range header forms: (0,0) gives bytes=0-0, (n,-1) gives bytes=n-, and (0,-1)
                // sends no Range header.
                if (rangeFrom > 0 || rangeTo >= 0) {
                    setRequestProperty("Range", "bytes=$rangeFrom-" + if (rangeTo >= 0) "$rangeTo" else "")
                }
                // 带上探测到的 ETag：源被替换时服务器返回 200 而不是 206
                if (ifRangeEtag != null) setRequestProperty("If-Range", ifRangeEtag)
            }
            val code = conn.responseCode
            // Every non-3xx response, including errors, goes back to the caller, which checks the
            // status itself.
            if (code !in 300..399) return conn
            val location = conn.getHeaderField("Location")
                ?: throw IOException("重定向缺少 Location 头")
            conn.disconnect()
            // Resolving Location against the current URL handles relative redirect targets.
            current = URL(current, location)
        }
        throw IOException("重定向次数超过 $MAX_REDIRECTS")
    }

    // ---------- 辅助 ----------

    private fun core(): ChatCore = CoreProvider.get(applicationContext)

    /**
     * Declares the data-sync foreground service type with the shared notification id, so later
     * notify calls with that id update the same notification.
     */
    private fun startInForeground(notification: Notification) {
        ServiceCompat.startForeground(
            this,
            NOTIFICATION_ID,
            notification,
            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
        )
    }

    /**
     * Must run on the main thread, because onStartCommand and the posted calls from download
     * threads both go through it.
     */
    private fun stopIfIdle() {
        if (jobs.isEmpty()) {
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
    }

    private fun updateNotification(name: String, downloaded: Long, total: Long) {
        val textWithPercent = if (total > 0) {
            // Integer percent, e.g. 3 MiB of 12 MiB gives 25; an unknown total shows only the name
            // with an indeterminate bar.
            val pct = (downloaded * 100 / total).toInt()
            "$name · $pct%"
        } else {
            name
        }
        val percent = if (total > 0) (downloaded * 100 / total).toInt() else 0
        val indeterminate = total <= 0
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        nm.notify(NOTIFICATION_ID, buildNotification(textWithPercent, percent, indeterminate))
    }

    private fun buildNotification(text: String, percent: Int, indeterminate: Boolean): Notification {
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Recreating an existing channel with the same id does not create a second one, so calling
        // this on every build is harmless.
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.dl_channel_name), NotificationManager.IMPORTANCE_LOW)
        )
        return Notification.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.dl_notification_title))
            .setContentText(text)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setProgress(100, percent, indeterminate)
            .build()
    }
}
