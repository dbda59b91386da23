/*
 * Serves one SQLite database through a ContentProvider whose tables are supplied at runtime. Code
 * registers an ITable under a name in a static map, and the DatabaseHelper asks every registered
 * table to create or upgrade itself when the database is first opened. Queries, updates and
 * deletes go straight to the table named by the uri's last path segment. Insert first tries to
 * update the row picked by the table's own selection, and only inserts when nothing matched. The
 * helper is built lazily on first access and shared through a static field.
 */
package org.velreren.basecore.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.velreren.context.QyContext;

/**
 * The app's database, shared by its processes through this provider: each table registers itself
 * by name with the code that creates and upgrades it, and is then read and written through
 * content://AUTHORITY/table. An insert replaces the row its table's selection finds.
 */
public class QiyiContentProvider extends ContentProvider {

    public static final String AUTHORITY_SUFFIX = ".qiyicontentprovider";
    static final String DB_NAME = "qiyi_content.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on every registered table with the
     * old and new versions.
     */
    static final int DB_VERSION = 111;

    public interface ITable {
        /** True when the table is to be dropped from the registry once the database has opened. */
        boolean endRegister();

        void onCreate(SQLiteDatabase db, DatabaseHelper.SqlExecutor executor);

        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, DatabaseHelper.SqlExecutor executor);

        /**
         * Used by insert: the WHERE clause, built from the values being inserted, that finds an
         * existing row to overwrite.
         */
        String getSelection(ContentValues values);

        String[] getSelectionArgs(ContentValues values);
    }

    /**
     * Only tables present here when the helper first creates or upgrades the database take part in
     * onCreate/onUpgrade; tables registered later rely on createIfMissing.
     */
    private static final Map<String, ITable> TABLES = new ConcurrentHashMap<>();
    private static volatile DatabaseHelper helper;

    public static void register(Context context, String table, ITable owner) {
        TABLES.put(table, owner);
        // A table registered after the database was opened is created now.
        if (helper != null) {
            // createIfMissing opens the database, so this runs synchronously on the thread that
            // calls register.
            helper.createIfMissing(table, owner);
        }
    }

    public static Uri createUri(String table) {
        return Uri.parse("content://" + QyContext.getAppContext().getPackageName() + AUTHORITY_SUFFIX + "/" + table);
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {

        /** Runs the SQL the tables hand it. */
        public static class SqlExecutor {
            public void execSQL(SQLiteDatabase db, String sql) {
                db.execSQL(sql);
            }
        }

        private final SqlExecutor executor = new SqlExecutor();

        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (ITable table : TABLES.values()) {
                table.onCreate(db, executor);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            for (ITable table : TABLES.values()) {
                table.onUpgrade(db, oldVersion, newVersion, executor);
            }
        }

        void createIfMissing(String table, ITable owner) {
            SQLiteDatabase db = getWritableDatabase();
            // Asks sqlite_master whether a table of that name exists; if it does, the owner's
            // onCreate is skipped so its CREATE statements do not run twice.
            Cursor cursor = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
            try {
                if (cursor.moveToFirst()) {
                    return;
                }
            } finally {
                cursor.close();
            }
            owner.onCreate(db, executor);
        }
    }

    private SQLiteDatabase db() {
        // Double-checked locking on the volatile field builds the helper only once per process,
        // even if several provider calls arrive together.
        if (helper == null) {
            synchronized (QiyiContentProvider.class) {
                if (helper == null) {
                    helper = new DatabaseHelper(getContext().getApplicationContext());
                }
            }
        }
        return helper.getWritableDatabase();
    }

    private static String table(Uri uri) {
        return uri.getLastPathSegment();
    }

    @Override
    public boolean onCreate() {
        // No database work happens here; the helper is built on the first query, insert, update or
        // delete.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String name = table(uri);
        ITable owner = TABLES.get(name);
        SQLiteDatabase db = db();
        // An unregistered table skips this update and goes straight to insertWithOnConflict.
        if (owner != null && db.update(name, values, owner.getSelection(values), owner.getSelectionArgs(values)) > 0) {
            // The row id is read back with the same selection because update reports only a count;
            // if the row cannot be found again, the returned uri ends in 0.
            Cursor cursor = db.query(name, new String[]{"rowid"}, owner.getSelection(values), owner.getSelectionArgs(values), null, null, null);
            try {
                return ContentUris.withAppendedId(uri, cursor.moveToFirst() ? cursor.getLong(0) : 0);
            } finally {
                cursor.close();
            }
        }
        // CONFLICT_REPLACE deletes any row that clashes on a unique key before inserting; on error
        // the id is -1, which then ends up in the uri.
        long id = db.insertWithOnConflict(name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
