/*
 * Opens qyuploader.db at schema version 1 and creates the publish_progress table on first open.
 * fileKey is the primary key, so each object key has at most one row. The columns match
 * CachedUploadRecord's fields one for one.
 */
package com.velreren.upload.progress.store.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The uploader's own database, holding the publish_progress table; one row per object key.
 */
class DbHelper(context: Context) : SQLiteOpenHelper(context, "qyuploader.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE publish_progress (fileKey TEXT PRIMARY KEY, uploadType TEXT, uploadId TEXT, md5 TEXT, " +
                "progressIndex INTEGER, progress TEXT, keyCreateTime INTEGER, endpoint TEXT)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
