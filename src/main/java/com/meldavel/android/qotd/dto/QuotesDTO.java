package com.meldavel.android.qotd.dto;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meldavel.android.qotd.model.Quote;
import com.meldavel.android.qotd.util.Log;
import com.meldavel.android.qotd.util.QotdSqliteOpenHelper;

import java.util.ArrayList;

/**
 * Reads the whole quotes table into Quote objects, one per row, in _id order.
 */
public class QuotesDTO {
  private static final String TAG = "QuotesDTO";

  /**
   * Open up SQLite database and creates an ArrayList from all the rows in it.
   *
   * @return ArrayList of Quote's created from the rows of data in the SQLite database.
   */
  public static ArrayList<Quote> getQuotes(Context context) {
    ArrayList<Quote> listOfQuotes = new ArrayList<Quote>();
    // open the database
    QotdSqliteOpenHelper qotdDBHelper = new QotdSqliteOpenHelper(context);
    SQLiteDatabase database = qotdDBHelper.getReadableDatabase();

    // Rows are ordered by _id ascending, so list positions stay stable between calls as long as
    // the table is unchanged.
    Cursor qotdCursor =
        database.query(QotdSqliteOpenHelper.QUOTES_TABLE, new String[] {
            QotdSqliteOpenHelper.QUOTE_ID, QotdSqliteOpenHelper.QUOTE,
            QotdSqliteOpenHelper.AUTHOR, QotdSqliteOpenHelper.REFLECTION}, null, null,
            null, null, QotdSqliteOpenHelper.ID + " ASC", null);

    // cursor.moveToFirst() gets the first object in the Cursor
    qotdCursor.moveToFirst();
    // moveToFirst returns false on an empty table, so the loop never runs and an empty list is
    // returned.
    if (qotdCursor.moveToFirst()) {
      do {
        // for each column in each row we loop
        String columnQuoteId =
            qotdCursor.getString(qotdCursor
                .getColumnIndexOrThrow(QotdSqliteOpenHelper.QUOTE_ID));

        String columnQuote =
            qotdCursor.getString(qotdCursor
                .getColumnIndexOrThrow(QotdSqliteOpenHelper.QUOTE));
        String columnAuthor =
            qotdCursor.getString(qotdCursor
                .getColumnIndexOrThrow(QotdSqliteOpenHelper.AUTHOR));
        String columnReflection =
            qotdCursor.getString(qotdCursor
                .getColumnIndexOrThrow(QotdSqliteOpenHelper.REFLECTION));
        listOfQuotes.add(new Quote(columnQuoteId, columnQuote, columnAuthor, columnReflection));
      } while (qotdCursor.moveToNext()); // moves the cursor to the next row in the database
    }

    if (qotdCursor != null && !qotdCursor.isClosed()) {
      qotdCursor.close();
      database.close();
    }

    Log.d(TAG, "Added " + listOfQuotes.size() + " quotes to our list.");
    return listOfQuotes;
  }
}
