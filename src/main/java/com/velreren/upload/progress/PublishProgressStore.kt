/*
 * Keeps per-file upload progress in the publish_progress SQLite table, so an interrupted upload
 * can be found again by its file key or by its content md5. initialize must run first: it opens
 * one writable database that every other method reads through the lateinit db, and any call made
 * before it throws UninitializedPropertyAccessException. Queries map rows through toProgressList
 * and close their cursors. The reads and deleteByMd5 catch and print exceptions, while insert and
 * deleteByFileKey let them reach the caller.
 */
package com.velreren.upload.progress

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.velreren.upload.progress.store.db.CachedUploadRecord
import com.velreren.upload.progress.store.db.DbHelper

object PublishProgressStore {
    /**
     * These are the columns passed to every query. toProgressList looks each one up by name, so
     * dropping one here makes getColumnIndexOrThrow throw.
     */
    private val COLUMNS = arrayOf(
        "fileKey",
        "uploadType",
        "uploadId",
        "md5",
        "progressIndex",
        "progress",
        "keyCreateTime",
        "endpoint"
    )

    private lateinit var dbHelper: DbHelper

    private lateinit var db: SQLiteDatabase

    /**
     * Walks the cursor from its current position to the end and builds one record per row. It
     * leaves the cursor open, so callers must close it.
     */
    private fun toProgressList(cursor: Cursor): MutableList<CachedUploadRecord> {
        val list = ArrayList<CachedUploadRecord>()
        while (cursor.moveToNext()) {
            val fileKey = cursor.getString(cursor.getColumnIndexOrThrow("fileKey"))
            val uploadType = cursor.getString(cursor.getColumnIndexOrThrow("uploadType"))
            val uploadId = cursor.getString(cursor.getColumnIndexOrThrow("uploadId"))
            val md5 = cursor.getString(cursor.getColumnIndexOrThrow("md5"))
            val progressIndex = cursor.getInt(cursor.getColumnIndexOrThrow("progressIndex"))
            val progress = cursor.getString(cursor.getColumnIndexOrThrow("progress"))
            val keyCreateTime = cursor.getLong(cursor.getColumnIndexOrThrow("keyCreateTime"))
            val endpoint = cursor.getString(cursor.getColumnIndexOrThrow("endpoint"))
            list.add(
                CachedUploadRecord(
                    fileKey,
                    uploadType,
                    uploadId,
                    md5,
                    progressIndex,
                    progress,
                    keyCreateTime,
                    endpoint
                )
            )
        }
        return list
    }

    fun initialize(context: Context) {
        // Opens the database only once. Later calls, even with another Context, keep the first
        // helper and its connection.
        if (!(PublishProgressStore::dbHelper.isInitialized && PublishProgressStore::db.isInitialized)) {
            dbHelper = DbHelper(context)
            db = dbHelper.writableDatabase
        }
    }

    fun deleteByFileKey(key: String) {
        // Only rows whose fileKey equals the key exactly are deleted. Errors
        // propagate to the caller.
        db.delete("publish_progress", "fileKey = ?", arrayOf(key))
    }

    fun deleteByMd5(md5: String) {
        // Removes every row with this md5. A failure is only printed, so callers can't tell a
        // failed delete from a completed one.
        try {
            db.delete("publish_progress", "md5 = ?", arrayOf(md5))
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Returns the first matching row. It returns null when nothing matches, when the cursor is
     * null, or when the query or the mapping throws.
     */
    fun findFirstByFileKey(key: String): CachedUploadRecord? {
        var publishProgress: CachedUploadRecord? = null
        var cursor: Cursor? = null
        try {
            cursor = db.query(
                "publish_progress",
                COLUMNS,
                "fileKey = ?",
                arrayOf(key),
                null,
                null,
                "fileKey DESC"
            )
            if (cursor == null) {
                return publishProgress
            }
            val list: MutableList<CachedUploadRecord> = toProgressList(cursor)
            if (list.isNotEmpty()) {
                publishProgress = list[0]
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        } finally {
            cursor?.close()
        }
        return publishProgress
    }

    /**
     * Returns null only when the query yields no cursor. On an exception it returns an empty list,
     * because addAll runs only after toProgressList has finished.
     */
    fun findAllByMd5(md5: String): MutableList<CachedUploadRecord>? {
        var cursor: Cursor? = null
        val list = ArrayList<CachedUploadRecord>()
        try {
            cursor = db.query(
                "publish_progress",
                COLUMNS,
                "md5 = ?",
                arrayOf(md5),
                null,
                null,
                "md5 DESC"
            )
            if (cursor == null) {
                return null
            }
            list.addAll(toProgressList(cursor))
        } catch (exception: Exception) {
            exception.printStackTrace()
        } finally {
            cursor?.close()
        }
        return list
    }

    fun insert(publishProgress: CachedUploadRecord) {
        val contentValues = ContentValues()
        contentValues.put("fileKey", publishProgress.fileKey)
        contentValues.put("uploadType", publishProgress.uploadType)
        contentValues.put("uploadId", publishProgress.uploadId)
        contentValues.put("md5", publishProgress.md5)
        contentValues.put("progressIndex", publishProgress.progressIndex)
        contentValues.put("progress", publishProgress.progress)
        contentValues.put("keyCreateTime", publishProgress.keyCreateTime)
        contentValues.put("endpoint", publishProgress.endpoint)
        // With CONFLICT_REPLACE, a row that clashes on a unique or primary key removes the
        // existing row before inserting this one, so saving again overwrites instead of failing.
        db.insertWithOnConflict(
            "publish_progress",
            null,
            contentValues,
            SQLiteDatabase.CONFLICT_REPLACE
        )
    }
}
