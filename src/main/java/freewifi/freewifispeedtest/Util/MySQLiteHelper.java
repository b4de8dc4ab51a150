/*
 * Stores speed-test results as rows of five text columns in one SQLite table and reads them back
 * as History objects. Callers get one shared helper from newInstance; addHistory inserts a row,
 * getAllHistories returns every row in the order a plain SELECT yields, and deleteHistory empties
 * the table. The column order set in onCreate is the order getAllHistories reads by index, so the
 * two must change together.
 */
package freewifi.freewifispeedtest.Util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import freewifi.freewifispeedtest.Model.History;

import java.util.LinkedList;
import java.util.List;

public class MySQLiteHelper extends SQLiteOpenHelper {
    /**
     * Shared instance handed out by newInstance, built from the first Context passed in.
     */
    private static MySQLiteHelper mySQLiteHelper;

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which drops every stored row.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "history12";
    private static final String TABLE_HISTORY = "history";

    private static final String KEY_TYPE = "type";
    private static final String KEY_DATE = "date";
    private static final String KEY_PING = "ping";
    private static final String KEY_UPLOAD = "upload";
    private static final String KEY_DOWNLOAD = "download";

    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null,
                DATABASE_VERSION);
    }

    public static MySQLiteHelper newInstance(Context context) {
        if (mySQLiteHelper == null) {
            mySQLiteHelper = new MySQLiteHelper(context);
            return mySQLiteHelper;
        } else {
            return mySQLiteHelper;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All five columns are TEXT, so ping, upload and download are kept as the strings History
        // supplies, not as numbers.
        String CREATE_HISTORY_TABLE = "CREATE TABLE " + TABLE_HISTORY + " ( " +
                KEY_TYPE + " Text, " + KEY_DATE + " TEXT" + ", " + KEY_PING
                + " TEXT" + ", " + KEY_UPLOAD + " TEXT" + ", " + KEY_DOWNLOAD + " TEXT" + " )";

        db.execSQL(CREATE_HISTORY_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);

        // Create tables again
        onCreate(db);
    }

    public void addHistory(History history) {
        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        values.put(KEY_TYPE, history.getType());
        values.put(KEY_DATE, history.getDate());
        values.put(KEY_PING, history.getPing());
        values.put(KEY_UPLOAD, history.getUpload());
        values.put(KEY_DOWNLOAD, history.getDownload());

        // 3. insert
        db.insert(TABLE_HISTORY, // table
                null, //nullColumnHack
                values); // key/value -> keys = column names/ values = column
        // values

        // 4. close
        db.close();
    }

    public List<History> getAllHistories() {
        List<History> histories = new LinkedList<History>();

        // 1. build the query
        String query = "SELECT  * FROM " + TABLE_HISTORY;

        // 2. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();
        // SELECT * returns columns in table order (type, date, ping, upload, download), which the
        // indexes 0 to 4 below rely on.
        Cursor cursor = db.rawQuery(query, null);

        // 3. go over each row, build history and add it to list
        if (cursor.moveToFirst()) {
            do {
                History history = new History();

                history.setType(cursor.getString(0));
                history.setDate(cursor.getString(1));
                history.setPing(cursor.getString(2));
                history.setUpload(cursor.getString(3));
                history.setDownload(cursor.getString(4));

                histories.add(history);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return histories;
    }

    public void deleteHistory() {
        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // Removes every row but keeps the table, so later inserts need no onCreate.
        db.execSQL("delete from " + TABLE_HISTORY);

        db.close();
    }
}
