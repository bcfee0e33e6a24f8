/*
 * Stores named boolean settings in a SQLite table, CONFIG_INT, which has a unique KEY and an
 * integer VALUE. true is written as 0 and false as -1, and reads treat only 0 as true. One read
 * method gets a single key with a fallback default, and the other gets every row as a map.
 * updateConfigBoolean writes a whole map in one transaction and marks the helper as modified.
 * close then runs VACUUM on a background thread before actually closing.
 */
package jp.velrodor.AndroidApp.EyeGenki;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class DbHelper extends SQLiteOpenHelper {
  
  static final int DATABASE_VERSION = 1;
  static final String DATABASE_NAME = "data";

  /**
   * On read, any stored value other than 0 counts as false.
   */
  private static final int TRUE = 0;
  private static final int FALSE = -1;

  private static final String CONFIG_INT     = "CONFIG_INT";
  /**
   * The UNIQUE KEY keeps one row per setting, which the update-then-insert in updateConfigBoolean
   * relies on.
   */
  private static final String CREATE_CONFIG_BOOLEAN = ""
    + "CREATE TABLE " + CONFIG_INT + " ("
    + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
    + " KEY TEXT UNIQUE,"
    + " VALUE INTEGER NOT NULL"
    + " ) ";
  private static final String KEY        = "KEY";
  private static final String VALUE      = "VALUE";

  private static final String[] CONFIG_COLUMNS = new String[] { KEY, VALUE };
  
  private boolean isConfigBooleanModified = false;

  public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.beginTransaction();
    try {
      //Config 切替
      db.execSQL(CREATE_CONFIG_BOOLEAN);

      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }
  
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  /**
   * Returns defaultValue when no row has the key. For example, a missing key with default true
   * gives true.
   */
  public boolean selectConfigBoolean(String key, boolean defaultValue) {
    boolean value = defaultValue;
    
    String selection = KEY + "=?";
    SQLiteDatabase db = getReadableDatabase();
    Cursor c = db.query(CONFIG_INT, CONFIG_COLUMNS, selection, new String[] { key }, null, null, null);
    c.moveToFirst();
    
    if (c.getCount() > 0) {
      // Index 1 is VALUE, following the order in CONFIG_COLUMNS.
      if (c.getInt(1) == TRUE) {
        value = true;
      } else {
        value = false;
      }
    }
    
    c.close();
    
    return value;
  }
  
  /**
   * Builds a map of every row, using KEY (index 0) as the key and VALUE == 0 as the boolean.
   */
  public HashMap<String, Boolean> selectConfigBoolean() {
    HashMap<String, Boolean> hash = new HashMap<String, Boolean>();
    
    SQLiteDatabase db = getReadableDatabase();
    Cursor c = db.query(CONFIG_INT, CONFIG_COLUMNS, null, null, null, null, null);
    c.moveToFirst();
    
    for (int i=0; i<c.getCount(); i++) {
      hash.put(c.getString(0), (c.getInt(1) == TRUE));
      c.moveToNext();
    }
    
    c.close();
    
    return hash;
  }

  /**
   * Each key is updated, or inserted when the update changed no row. A null Boolean in the map
   * throws on unboxing, which ends the transaction without committing.
   */
  public void updateConfigBoolean(HashMap<String,Boolean> hash) {
    SQLiteDatabase db = getWritableDatabase();

    db.beginTransaction();
    try {
      Set<String> keys = hash.keySet();
      String key;
      String[] whereValue = new String[1];        
      for (Iterator<String> ite = keys.iterator(); ite.hasNext();) {
        key = ite.next();

        int value = hash.get(key) ? TRUE : FALSE;
        
        ContentValues values = new ContentValues();
        values.put(KEY, key);
        values.put(VALUE, value);

        whereValue[0] = key;
        
        // update returns the number of changed rows. Zero means the key is new, so the key is
        // inserted.
        int rows = db.update(CONFIG_INT, values, KEY + "=?", whereValue);
        if (rows == 0) {
          db.insert(CONFIG_INT, null, values);
        }
      }
      db.setTransactionSuccessful();
    } catch (SQLiteException e) {
    } finally {
      db.endTransaction();
    }
    // Set after every call, whatever the outcome, so that close will vacuum the table.
    isConfigBooleanModified = true;
  }
  
  @Override
  public synchronized void close() {
    // When settings were modified, the real close waits until VACUUM has run on a background
    // thread, in onPostExecute. So this method returns before the database is closed.
    if (isConfigBooleanModified) {
      AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
        @Override
        protected Object doInBackground(Object... params) {
          SQLiteDatabase db = getWritableDatabase();

          try {
            db.execSQL("VACUUM " + CONFIG_INT);
          } catch (SQLException e) {
            e.printStackTrace();
          }

          return null;
        }

        @Override
        protected void onPostExecute(Object result) {
          super.onPostExecute(result);
          DbHelper.super.close();
        }
      };

      task.execute(new Object[] { null });
    } else {
      super.close();
    }
  }
  
}
