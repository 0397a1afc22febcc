/*
 * Creates and migrates the app's local SQLite database, with tables for saved contents, exhibits
 * and a version record. onCreate builds the schema and seeds a version row; onUpgrade drops all
 * three tables and rebuilds them.
 */
package kr.go.fenvomex.history.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    // database name and version
    private static final String DB_NAME = "db";
    /**
     * Raising this runs onUpgrade on existing installs, which deletes all stored data.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
    }

    // create the tables for this helper
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE saved_contents (_id INTEGER PRIMARY KEY AUTOINCREMENT, contents_id Text);");
        // TabHost reads this table by column index (0 _id, 2–5 categories, 6–11 titles), so the
        // column order must not change.
        db.execSQL("CREATE TABLE exhibit (_id TEXT, spot_id Text, lcate Text, mcate Text, scate Text, fcate Text, " +
        "titlekr Text, titleus Text, titlecn Text, titlejp Text, titlefr Text, titlees Text );");
        db.execSQL("CREATE TABLE version (_id INTEGER PRIMARY KEY, version TEXT);");

        ContentValues cv = new ContentValues();
        cv.put("version", "0"); // key-value 형태로 저장
        // Seeds the single version row with "0". The second argument is only used if the values
        // are empty.
        db.insert("version", "version", cv);
        cv.clear();

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("contents", "Upgrading database, which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS saved_contents");
        db.execSQL("DROP TABLE IF EXISTS exhibit");
        db.execSQL("DROP TABLE IF EXISTS version");
        onCreate(db);
    }
}
