package com.evlenia.niannian.platform

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.CalendarContract
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import androidx.test.core.app.ApplicationProvider
import com.talsania.core.CalEvent
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** 核心回调的系统桥：日历经系统日历提供者写入与删除，安装器拒收别的包名或签名的 APK。 */
@RunWith(RobolectricTestRunner::class)
class SystemBridgesTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /** 设备的日历提供者：一个可写日历，事件存在内存数据库里。 */
    class DeviceCalendar : ContentProvider() {
        private val db = SQLiteDatabase.create(null).apply {
            execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY, calendar_access_level INTEGER, isPrimary INTEGER)")
            execSQL("INSERT INTO Calendars VALUES (1, ${CalendarContract.Calendars.CAL_ACCESS_OWNER}, 1)")
            execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, dtstart INTEGER, dtend INTEGER, allDay INTEGER, description TEXT, eventTimezone TEXT)")
        }
        private fun table(uri: Uri) = if (uri.pathSegments[0] == "calendars") "Calendars" else "Events"
        private fun byId(uri: Uri) = if (uri.pathSegments.size > 1) "_id = ${ContentUris.parseId(uri)}" else null
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
            db.query(table(uri), projection, selection, args, null, null, order)
        override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, db.insert(table(uri), null, values))
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = db.update(table(uri), values, byId(uri), null)
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = db.delete(table(uri), byId(uri), null)
    }

    @Test
    fun calendarBridgeUpsertsAndDeletesThroughTheCalendarProvider() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        Robolectric.setupContentProvider(DeviceCalendar::class.java, CalendarContract.AUTHORITY)
        val calendar = AndroidCalendarSync(app)
        fun titles() = app.contentResolver.query(CalendarContract.Events.CONTENT_URI, arrayOf("title"), null, null, null)!!
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }

        calendar.upsertEvent(CalEvent("t1", "交房租", 1_000, 2_000, false, null))
        calendar.upsertEvent(CalEvent("t1", "交房租（改期）", 5_000, 6_000, false, "推迟"))
        assertEquals(listOf("交房租（改期）"), titles())
        calendar.deleteEvent("t1")
        assertEquals(emptyList<String>(), titles())
    }

    @Test
    fun installerRefusesAnApkOfAnotherPackageOrSigner() {
        val pm = shadowOf(app.packageManager)
        fun signedBy(cert: String) = SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature(cert))) }
        pm.getInternalMutablePackageInfo(app.packageName).signingInfo = signedBy("0a0b")
        fun apk(name: String, pkg: String, cert: String) = File(app.cacheDir, name).apply {
            writeBytes(byteArrayOf(0x50, 0x4b))
            pm.setPackageArchiveInfo(path, PackageInfo().apply { packageName = pkg; signingInfo = signedBy(cert) })
        }.path
        val installer = AndroidAppInstaller(app)

        assertEquals("signature_mismatch", installer.install(apk("other.apk", "com.example.other", "0a0b")))
        assertEquals("signature_mismatch", installer.install(apk("resigned.apk", app.packageName, "0c0d")))
        // 同包名同签名才往下走（此处未授权安装未知应用）
        assertEquals("unknown_source_denied", installer.install(apk("update.apk", app.packageName, "0a0b")))
    }
}
