/*
 * Keeps one status string per version code in an SQLite table and serves both StatusDao methods.
 * save inserts a row, or updates the existing row for that version. loadStatus reads the string
 * back and returns null when no row matches. Any schema upgrade drops the table and recreates it,
 * so stored statuses are lost.
 */
package com.lanlanex.forceupdate.repo.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StatusDatabase extends SQLiteOpenHelper implements StatusDao {

    public StatusDatabase(Context context) {
        super(context, "force_update_db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE force_update(version_code INTEGER PRIMARY KEY, lastStatus TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS force_update");
        onCreate(db);
    }

    @Override
    public long save(StatusEntry status) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("version_code", status.getVersionCode());
        contentValues.put("lastStatus", status.getLastStatus());
        // With CONFLICT_IGNORE the insert returns -1 instead of failing when this version_code,
        // the primary key, is already stored. The update below then writes the new status, but the
        // caller still receives -1.
        long result = database.insertWithOnConflict("force_update", null, contentValues
                , SQLiteDatabase.CONFLICT_IGNORE);

        // A row for this version already exists: update it instead
        if (result == -1) {
            String WHERE = "version_code=" + status.getVersionCode();
            database.update("force_update",
                    contentValues, WHERE, null);
        }
        database.close();
        return result;
    }

    @Override
    public String loadStatus(int versionCode) {
        SQLiteDatabase db = this.getReadableDatabase();
        // version_code is the primary key, so at most one row matches and the loop reads a single
        // value.
        Cursor cursor = db.rawQuery("SELECT * FROM force_update WHERE version_code=" + versionCode, null);
        String lastStatus = null;
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                lastStatus = cursor.getString(cursor.getColumnIndex("lastStatus"));
            }
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return lastStatus;
    }
}
