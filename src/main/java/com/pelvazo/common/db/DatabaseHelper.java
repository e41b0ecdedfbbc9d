/*
 * A SQLiteOpenHelper at schema version 1 that builds a new database by running a SQL script from
 * the app assets. onCreate reads the whole asset into memory, splits it on semicolons, removes
 * newlines and executes each piece. onUpgrade does nothing.
 */
package com.pelvazo.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvazo.common.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

final class DatabaseHelper extends SQLiteOpenHelper {

  private Context context;

  protected DatabaseHelper(Context context, String name) {
    super(context, name, null, 1);
    this.context = context;
  }

  @Override
  public final void onCreate(SQLiteDatabase database) {
    try {
      try {
        
        InputStream inputStream = context.getAssets().open("pelvazo.sql");
        byte[] buffer;
        buffer = new byte[inputStream.available()];
        inputStream.read(buffer);
        inputStream.close();
        
        String sql = new String(buffer);
        String[] statements = sql.split(";");
        for (String statement : statements) {
          statement = statement.replace("\n", "");
          // Because newlines are removed first, a # line only skips the chunk when it begins that
          // chunk. Empty chunks, such as the text after the final semicolon, are skipped.
          if (statement.length() > 0 && !statement.startsWith("#")) {
            database.execSQL(statement);
          }
        }

      } catch (FileNotFoundException e) {
      }
    } catch (IOException e) {
      Log.verboseTagged("PelvaZo", e.toString());
    }
  }

  @Override
  public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
  }

}
