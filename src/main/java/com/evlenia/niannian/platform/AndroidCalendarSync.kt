/*
 * Mirrors tasks into the system calendar and reads user events back, using CalendarContract. A
 * SharedPreferences file maps each taskId to the event row id returned by insert. upsertInner
 * updates by that id, deleteInner deletes by it, and pullInner skips every row whose id appears
 * among the stored values. Each public entry catches any Throwable and returns normally, with pull
 * returning an empty list in that case. Writes need WRITE_CALENDAR and reads need READ_CALENDAR;
 * without the permission a call does nothing.
 */
package com.evlenia.niannian.platform

import android.Manifest
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.provider.CalendarContract
import android.util.Log
import androidx.core.content.ContextCompat
import com.talsania.core.CalEvent
import com.talsania.core.CalendarSync
import java.util.TimeZone

/**
 * Android CalendarContract 双向同步：upsert/delete 写系统日历，pull 读回用户日历事件。
 *
 * taskId→eventId 映射持久化自维护（支持可覆盖更新）。pull 按映射里的 eventId
 * **排除本程序镜像**防回灌重复。
 *
 * 每个入口独立 catch Throwable，永不把异常抛进 Rust FFI 帧。
 */
class AndroidCalendarSync(private val context: Context) : CalendarSync {

    /**
     * Keys are taskIds and values are Long event ids; pullInner treats every Long value in this
     * file as a mirrored event.
     */
    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    override fun upsertEvent(event: CalEvent) {
        try { upsertInner(event) } catch (t: Throwable) {
            Log.e(TAG, "FFI 回调 upsertEvent 异常已拦截（防 Rust panic 闪退）", t)
        }
    }

    override fun deleteEvent(taskId: String) {
        try { deleteInner(taskId) } catch (t: Throwable) {
            Log.e(TAG, "FFI 回调 deleteEvent 异常已拦截（防 Rust panic 闪退）", t)
        }
    }

    /**
     * A caught error and an empty range both give an empty list, so the caller cannot tell them
     * apart.
     */
    override fun pull(fromMs: Long, toMs: Long): List<CalEvent> {
        return try { pullInner(fromMs, toMs) } catch (t: Throwable) {
            Log.e(TAG, "FFI 回调 pull 异常已拦截（防 Rust panic 闪退）", t)
            emptyList()
        }
    }

    private fun upsertInner(event: CalEvent) {
        // Without write permission the call returns and leaves both the calendar and the mapping
        // unchanged.
        if (!hasPermission()) return
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            put(CalendarContract.Events.TITLE, event.title)
            put(CalendarContract.Events.DTSTART, event.startMs)
            put(CalendarContract.Events.DTEND, event.endMs)
            put(CalendarContract.Events.ALL_DAY, if (event.allDay) 1 else 0)
            put(CalendarContract.Events.DESCRIPTION, event.note ?: "")
            // Uses the device's default time zone at the moment the event is written.
            put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
        }

        // -1 means no mapping exists; stored values come from inserted row ids.
        val existingId = prefs.getLong(event.taskId, -1L)
        if (existingId >= 0) {
            // 已映射 → 就地更新（可覆盖推迟/改期）。
            val uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, existingId)
            // update returns the number of rows changed, so 0 means the mapped row is gone. After
            // the key is removed, getLong returns -1, so the recursive call takes the insert
            // branch and recurses at most once.
            if (resolver.update(uri, values, null, null) == 0) {
                // The mirrored event is gone: drop the stale mapping and insert a new one.
                prefs.edit().remove(event.taskId).apply()
                upsertInner(event)
            }
        } else {
            // With no writable calendar, no event and no mapping are created; a later upsert tries
            // the insert again.
            val calId = writableCalendarId() ?: return
            values.put(CalendarContract.Events.CALENDAR_ID, calId)
            val uri = resolver.insert(CalendarContract.Events.CONTENT_URI, values) ?: return
            // The inserted URI ends in the new row id; if that id cannot be parsed, no mapping is
            // stored and the next upsert inserts again.
            val newId = uri.lastPathSegment?.toLongOrNull() ?: return
            prefs.edit().putLong(event.taskId, newId).apply()
        }
    }

    private fun deleteInner(taskId: String) {
        if (!hasPermission()) return
        val eventId = prefs.getLong(taskId, -1L)
        if (eventId < 0) return
        val uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId)
        // The delete result is ignored, and the mapping is dropped even if the row had already
        // disappeared.
        context.contentResolver.delete(uri, null, null)
        prefs.edit().remove(taskId).apply()
    }

    /** 拉 [fromMs,toMs) 用户日历事，排除本程序镜像（映射里的 eventId 一律不回灌）。 */
    private fun pullInner(fromMs: Long, toMs: Long): List<CalEvent> {
        if (!hasReadPermission()) return emptyList()
        // Values that are not Long are dropped by filterIsInstance.
        val mirrorIds = prefs.all.values.filterIsInstance<Long>().toSet()
        val out = ArrayList<CalEvent>()
        val projection = arrayOf(
            CalendarContract.Events._ID,
            CalendarContract.Events.TITLE,
            CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND,
            CalendarContract.Events.ALL_DAY,
            CalendarContract.Events.DESCRIPTION,
        )
        // Filters on start time only, as a half-open range: an event starting exactly at toMs is
        // excluded, and so is one that starts before fromMs but overlaps the range.
        val selection = "${CalendarContract.Events.DTSTART} >= ? AND ${CalendarContract.Events.DTSTART} < ?"
        val args = arrayOf(fromMs.toString(), toMs.toString())
        context.contentResolver.query(
            CalendarContract.Events.CONTENT_URI, projection, selection, args,
            "${CalendarContract.Events.DTSTART} ASC",
        )?.use { cur ->
            while (cur.moveToNext()) {
                // Column indexes follow the projection order: 0 is _ID, then title, start, end,
                // all-day and description.
                val eid = cur.getLong(0)
                if (eid in mirrorIds) continue // 排除本程序自己写的镜像，防回灌重复
                // An empty taskId marks an event that is not a mirror; a null DTEND becomes a
                // zero-length event ending at its start.
                out.add(
                    CalEvent(
                        taskId = "",
                        title = cur.getString(1) ?: "",
                        startMs = cur.getLong(2),
                        endMs = if (cur.isNull(3)) cur.getLong(2) else cur.getLong(3),
                        allDay = cur.getInt(4) == 1,
                        note = cur.getString(5),
                    ),
                )
            }
        }
        // Results are in ascending DTSTART order because of the query's sort order.
        return out
    }

    private fun hasPermission() =
        ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) ==
            PackageManager.PERMISSION_GRANTED

    private fun hasReadPermission() =
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) ==
            PackageManager.PERMISSION_GRANTED

    /** 可写日历（accessLevel >= CONTRIBUTOR）优先 isPrimary；无则 null。 */
    private fun writableCalendarId(): Long? {
        // Keeps calendars with access level at least CONTRIBUTOR, sorted with primary calendars
        // first, and takes the first row.
        val projection = arrayOf(CalendarContract.Calendars._ID)
        val selection = "${CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL} >= ?"
        val args = arrayOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR.toString())
        val order = "${CalendarContract.Calendars.IS_PRIMARY} DESC"
        context.contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI, projection, selection, args, order,
        )?.use { cur ->
            if (cur.moveToFirst()) return cur.getLong(0)
        }
        return null
    }

    companion object {
        private const val TAG = "AndroidCalendarSync"
        /**
         * Renaming this file would lose every mapping, so existing mirrors would be pulled back as
         * user events and later upserts would insert duplicates.
         */
        private const val PREFS = "calendar_sync_map"
    }
}
