/*
 * Stores records of saved files in one SQLite table and converts between its rows and StorageModal
 * objects. Writes copy a modal's fields into ContentValues keyed by the column constants. Reads
 * walk a cursor and copy columns by position, so the column order in onCreate must match the
 * indexes used in the read methods. Both list readers fill one list held by the helper, clearing
 * it first, so a list returned earlier changes when the next read runs. Most methods get the
 * database, run one statement and close it again.
 */
package com.rallaren.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DatabaseStorage extends SQLiteOpenHelper {

    // All Static variables
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "diac_database_v2";
    private static final String TABLE_NAME = "local_storage_file";
    /**
     * The column is declared INTEGER PRIMARY KEY, so SQLite assigns it on insert when no value is
     * given.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_THUMB_URL = "thumb_url";
    private static final String KEY_PDF_VIDEO = "pdf_video_path";
    private static final String KEY_FILE_TYPE = "file_type";
    private static final String KEY_FILE_NAME = "file_name";
    private static final String KEY_FILE_EXTENSION = "file_extension";
    private static final String KEY_FILE_BASENAME = "file_basename";
    private static final String KEY_FILE_CACHEPATH = "file_cache_path";
    private static final String KEY_FILE_CREATED_AT = "file_created_at";

    /**
     * This is the one result list for Get_ALLRecords and GetRecords_byType. Each call clears and
     * refills it, so callers holding an earlier result see it replaced.
     */
    private final ArrayList<StorageModal> applyArrayList = new ArrayList<>();


    public DatabaseStorage(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order fixes the indexes 0 to 9 used by the readers: id, title, thumb url,
        // path, type, name, extension, basename, cache path and created at.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_TITLE + " TEXT,"
                + KEY_THUMB_URL + " TEXT," + KEY_PDF_VIDEO + " TEXT,"
                + KEY_FILE_TYPE + " TEXT,"
                + KEY_FILE_NAME + " TEXT," + KEY_FILE_EXTENSION + " TEXT,"
                + KEY_FILE_BASENAME + " TEXT," + KEY_FILE_CACHEPATH + " TEXT,"
                + KEY_FILE_CREATED_AT + " TEXT" + ")";

        db.execSQL(CREATE_TABLE);
    }


    /**
     * On upgrade the existing rows are discarded, not migrated, and the table is recreated empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        // Create tables again
        onCreate(db);
    }

    // Adding new Records
    public void Add_Records(StorageModal samplesave) {
        SQLiteDatabase db = this.getWritableDatabase();

        // The id is left out of the values, so SQLite picks the new id and the modal's own id is
        // ignored.
        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, samplesave.getTitle());
        values.put(KEY_THUMB_URL, samplesave.getThumburl());
        values.put(KEY_PDF_VIDEO, samplesave.getPdfVideoPath());
        values.put(KEY_FILE_TYPE, samplesave.getFileType());
        values.put(KEY_FILE_NAME, samplesave.getFileName());
        values.put(KEY_FILE_EXTENSION, samplesave.getFileExtension());
        values.put(KEY_FILE_BASENAME, samplesave.getFileBasename());
        values.put(KEY_FILE_CACHEPATH, samplesave.getFileCachePath());
        values.put(KEY_FILE_CREATED_AT, samplesave.getFileCreatedAt());

        // Inserting Row
        db.insert(TABLE_NAME, null, values);
        db.close(); // Closing database connection
    }

    // Getting single records
    StorageModal Get_Record(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NAME, new String[] { KEY_ID,
                        KEY_TITLE, KEY_THUMB_URL, KEY_PDF_VIDEO, KEY_FILE_TYPE,
                        KEY_FILE_NAME, KEY_FILE_EXTENSION, KEY_FILE_BASENAME, KEY_FILE_CACHEPATH, KEY_FILE_CREATED_AT }, KEY_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        // With no matching row, moveToFirst fails and there is no record to return.
        if (cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            db.close();
            return null;
        }

        // Indexes follow the column list in the query above. The id comes back as text and is
        // parsed to int, so a stored id 7 gives 7.
        StorageModal modal = new StorageModal(Integer.parseInt(cursor.getString(0)),
                cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9));
        cursor.close();
        db.close();
        return modal;
    }

    // Getting All Records
    public ArrayList<StorageModal> Get_ALLRecords() {
        try {
            // Select All Query
            String selectQuery = "SELECT  * FROM " + TABLE_NAME + " ORDER BY " + KEY_ID + " DESC";

            // Clearing first means this call returns only this query's rows, in the same list
            // object as before.
            applyArrayList.clear();

            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    StorageModal modal = new StorageModal();
                    // The indexes rely on SELECT * returning the columns in the order onCreate
                    // gave them, with the newest id first because of the DESC ordering.
                    modal.setID(Integer.parseInt(cursor.getString(0)));
                    modal.setTitle(cursor.getString(1));
                    modal.setThumburl(cursor.getString(2));
                    modal.setPdfVideoPath(cursor.getString(3));
                    modal.setFileType(cursor.getString(4));
                    modal.setFileName(cursor.getString(5));
                    modal.setFileExtension(cursor.getString(6));
                    modal.setFileBasename(cursor.getString(7));
                    modal.setFileCachePath(cursor.getString(8));
                    modal.setFileCreatedAt(cursor.getString(9));

                    applyArrayList.add(modal);

                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
            return applyArrayList;
        } catch (Exception e) {

            // On an error the list is returned as far as it was filled, which may be empty or
            // partial.
            Log.e("all_contact", "" + e);
        }
        return applyArrayList;
    }

    // Getting Records by file type.
    public ArrayList<StorageModal> GetRecords_byType(String fileType) {
        try {
            // The type is bound as a parameter, so it is compared as a value and never read as
            // SQL. A null type becomes the text null, which matches only rows storing that text.
            String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE " + KEY_FILE_TYPE + " = ? ORDER BY " + KEY_ID + " DESC";

            applyArrayList.clear();

            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(fileType) });

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    StorageModal modal = new StorageModal();
                    modal.setID(Integer.parseInt(cursor.getString(0)));
                    modal.setTitle(cursor.getString(1));
                    modal.setThumburl(cursor.getString(2));
                    modal.setPdfVideoPath(cursor.getString(3));
                    modal.setFileType(cursor.getString(4));
                    modal.setFileName(cursor.getString(5));
                    modal.setFileExtension(cursor.getString(6));
                    modal.setFileBasename(cursor.getString(7));
                    modal.setFileCachePath(cursor.getString(8));
                    modal.setFileCreatedAt(cursor.getString(9));

                    applyArrayList.add(modal);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
            return applyArrayList;
        } catch (Exception e) {

            // Uses the same log tag as Get_ALLRecords, so errors from both readers appear under
            // one tag.
            Log.e("all_contact", "" + e);
        }
        return applyArrayList;
    }

    // Updating single Records
    public int Update_Records(StorageModal samplesave) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, samplesave.getTitle());
        values.put(KEY_THUMB_URL, samplesave.getThumburl());
        values.put(KEY_PDF_VIDEO, samplesave.getPdfVideoPath());
        values.put(KEY_FILE_TYPE, samplesave.getFileType());
        values.put(KEY_FILE_NAME, samplesave.getFileName());
        values.put(KEY_FILE_EXTENSION, samplesave.getFileExtension());
        values.put(KEY_FILE_BASENAME, samplesave.getFileBasename());
        values.put(KEY_FILE_CACHEPATH, samplesave.getFileCachePath());
        values.put(KEY_FILE_CREATED_AT, samplesave.getFileCreatedAt());

        // Every column except id is overwritten, so a null field in the modal writes NULL. The row
        // is matched by the modal's id, and the return value is the number of rows changed, 0 when
        // no row has that id.
        return db.update(TABLE_NAME, values, KEY_ID + " = ?",
                new String[] { String.valueOf(samplesave.getID()) });
    }

    // Deleting single Records
    public void Delete_Records(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deleting an id that does not exist changes nothing and raises no error.
        db.delete(TABLE_NAME, KEY_ID + " = ?",
                new String[] { String.valueOf(id) });
        db.close();
    }

    // Delete all records from table
    public void TruncateTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row but keeps the table. Without AUTOINCREMENT a new id is the largest
        // existing id plus one, so the next insert after this gets id 1 again.
        db.execSQL("Delete from " + TABLE_NAME);
        db.close();
    }

    // Getting Records Counts
    public int Get_Records_counts() {
        // The count is the row count of a cursor over the whole table, so an empty table gives 0.
        String countQuery = "SELECT  * FROM " + TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }
}
