/*
 * Builds a local SQLite database with one quotes table and fills it from a tab-separated asset
 * file the first time the database is created. The platform calls onCreate only when the database
 * file does not exist yet; it runs createTable and then populateRows, in that order, because the
 * inserts need the table. After that the stored rows are reused on every later open, and onUpgrade
 * leaves the database as it is.
 */
package com.meldavel.android.qotd.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class QotdSqliteOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = QotdSqliteOpenHelper.class
            .getSimpleName();

    private static final String DB_NAME = "qotd_db.sqlite";

    private static final int DB_VERSION = 1;

    private static final String SOURCE_FILENAME = "quotes.csv";

    public static final String QUOTES_TABLE = "quotes";
    private static final boolean SOURCE_FILE_HAS_HEADER_ROW = true;

    private final Context _context;
    /**
     * The autoincrement row key is kept separate from QUOTE_ID, which holds the id text read from
     * the file.
     */
    public static final String ID = "_id";
    public static final String QUOTE_ID = "quote_id";
    public static final String QUOTE = "quote";
    public static final String AUTHOR = "author";
    public static final String REFLECTION = "reflection";
    public static final int NUMBER_OF_QUOTES = 370;

    public QotdSqliteOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        _context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        createTable(database);
        populateRows(database);
    }

    /*
     * Create the quotes table.
     */
    private void createTable(SQLiteDatabase database) {
        database.execSQL("create table " + QUOTES_TABLE + " ("
                + ID + " integer primary key autoincrement not null,"
                + QUOTE_ID + " text," + QUOTE + " text," + AUTHOR + " text,"
                + REFLECTION + " text" + ");");
    }

    /*
     * Populate the quotes table with data from the source file.
     */
    private void populateRows(SQLiteDatabase database) {
        final AssetManager assetManager = _context.getAssets();
        BufferedReader reader = null;
        // The variable also serves as a flag: while it is still -1, the next line read is the
        // header row and is skipped.
        long insertion = -1;
        try {
            // The asset is decoded with the platform default charset, because no charset is given.
            reader = new BufferedReader(new InputStreamReader(assetManager.open(SOURCE_FILENAME)));
            String line;
            while ((line = reader.readLine()) != null) {
                if (SOURCE_FILE_HAS_HEADER_ROW && insertion == -1) {
                    // This line is the header row.
                    insertion = 0;
                } else {
                    final ContentValues contentValues = new ContentValues();
                    // Each data line needs at least four tab-separated fields. StringTokenizer
                    // skips empty fields, so a blank column shifts the later values left. Fewer
                    // than four tokens throws NoSuchElementException, which the IOException
                    // handlers below do not catch.
                    final StringTokenizer tokenizer = new StringTokenizer(line, "\t");
                    contentValues.put(QUOTE_ID, tokenizer.nextToken());
                    contentValues.put(QUOTE, tokenizer.nextToken());
                    contentValues.put(AUTHOR, tokenizer.nextToken());
                    contentValues.put(REFLECTION, tokenizer.nextToken());
                    insertion = database.insert(QUOTES_TABLE, null, contentValues);
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "File not found.");
        } catch (IOException e) {
            Log.e(TAG, "IO Exception");
        } finally {
            // The reader is still null if opening the asset failed. Closing it also closes the
            // asset stream.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, "IO Exception");
                }
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion,
            int newVersion) {

    }
}
