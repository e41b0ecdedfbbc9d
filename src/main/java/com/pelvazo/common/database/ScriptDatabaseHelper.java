/*
 * Builds and migrates a SQLite database from SQL scripts obtained from a ScriptProvider. Script
 * names derive from scriptBaseName: "<base>_create.sql" on creation and
 * "<base>_upgrade_<from>_<to>.sql" on upgrade. Each script is read whole, stripped of comments,
 * split on "go;" and run statement by statement inside a transaction. Logging goes through the
 * provider's log hooks.
 */
package com.pelvazo.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvazo.common.StringUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public final class ScriptDatabaseHelper extends SQLiteOpenHelper {
    
    private final String databaseName;
    protected final Context context;
    private ScriptProvider scriptProvider;
    private final String scriptBaseName;

    /**
     * The database name doubles as the script base name.
     */
    public ScriptDatabaseHelper(Context context, String databaseName, 
                                int databaseVersion, ScriptProvider scriptProvider) {
        this(context, databaseName, databaseVersion, scriptProvider, databaseName);                      
    }
    
    public ScriptDatabaseHelper(Context context, String databaseName, 
                                int databaseVersion, ScriptProvider scriptProvider, String scriptBaseName) {
        super(context, databaseName, null, databaseVersion);
        this.databaseName = databaseName;
        this.context = context;
        this.scriptProvider = scriptProvider;
        this.scriptBaseName = scriptBaseName;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        final String createScript = scriptBaseName + "_create.sql";
        // A missing create script only logs a warning and leaves the database empty. A script that
        // can't be read rolls back whatever it had already run and throws, so the database is not
        // recorded as created.
        if (scriptProvider.scriptExists(createScript)) {
            db.beginTransaction();
            try {
                if(executeScript(createScript, db)) {
                    db.setTransactionSuccessful();
                } else {
                    throw new IllegalStateException(String.format("Failed to execute create script [%1$s]!", createScript));
                }
            } finally {
                db.endTransaction();
            }
        } else {
            scriptProvider.logWarning(String.format("no create script found for database [%1$s]" , databaseName));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // checkVersion is declared outside the try so the error message can report how far the
        // upgrade got.
        int checkVersion = oldVersion;
        try {
            db.beginTransaction();
                // Each upgradeToVersion call either advances checkVersion by at least one script
                // or throws. Any exception is logged, and the whole chain is rolled back together
                // because success is marked only after the loop.
                do {
                    checkVersion = this.upgradeToVersion(db, checkVersion, newVersion);
                } while (checkVersion != newVersion);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            scriptProvider.logError(String.format("Can not upgrade database [%1$s] from v%2$d to v%3$d", databaseName, checkVersion, newVersion), ex);
            throw new IllegalStateException(String.format("Can not upgrade database [%1$s] from v%2$d to v%3$d", databaseName, checkVersion, newVersion), ex);
        } finally {
            db.endTransaction();
        }

    }
    
    /**
     * Finds the widest step available from currentVersion. Example: 1 to 3 first tries
     * "<base>_upgrade_1_3.sql". If that is absent, it recurses for 1 to 2, runs
     * "<base>_upgrade_1_2.sql" and returns 2; onUpgrade then loops and tries 2 to 3. If the
     * recursion reaches a target equal to currentVersion, it returns currentVersion unchanged, and
     * the caller throws "Can not find upgrade script".
     */
    private int upgradeToVersion(SQLiteDatabase db, int currentVersion, int newVersion) throws Exception {
        if(currentVersion < newVersion) {
            final String upgradeScriptFile = scriptBaseName + String.format("_upgrade_%1$d_%2$d.sql", currentVersion, newVersion);
            if (scriptProvider.scriptExists(upgradeScriptFile)) {
                if (executeScript(upgradeScriptFile, db)) {
                    currentVersion = newVersion; 
                } else {
                    throw new Exception(String.format("Failed to execute update script [%1$s]!", upgradeScriptFile)); 
                }
            } else {
                int iVer = this.upgradeToVersion(db, currentVersion, newVersion - 1);
                // iVer greater than currentVersion means some lower script ran. An equal value
                // means no script exists down to currentVersion + 1.
                if (iVer > currentVersion) {
                    currentVersion = iVer;
                } else {
                    throw new Exception(String.format("Can not find upgrade script from v%1$d to v%2$d", currentVersion, newVersion));
                }
            }
        }
        return currentVersion;
    }
    
    /**
     * Returns true only after every statement has run. Read errors are logged and return false.
     * Exceptions thrown by execSQL are not caught here, so they propagate to onCreate or to
     * onUpgrade's catch.
     */
    private boolean executeScript(String scriptName, SQLiteDatabase db) { 
        boolean result = false;
        scriptProvider.logDebug(String.format("Execute: [%1$s]", scriptName));
        if (db == null) {
            scriptProvider.logWarning("Database is null!");
            return false;
        } else  try {
            final String scriptSource = StringUtils.readStream(scriptProvider.openScript(scriptName));
            String globScript = scriptSource; 
            // Remove comments
            globScript = globScript.replaceAll("(?m)\\-\\-.*$", "");
            globScript = globScript.trim();
            // Remove /* ...  */ comments
            globScript = globScript.replaceAll("/\\*(?:.|[\\n\\r])*?\\*/", ""); 
            // Extract scripts
            final ArrayList<String> scripts = new ArrayList<String>();
            // Splitting trace for "s1 go; s2" (length 9): the first pass finds "go;" at 3 and
            // takes "s1 ", and start becomes 6. The next pass finds no separator, takes " s2" up
            // to the end, and start becomes 12, which ends the loop.
            int start = 0;
            final String separator = "go;";           
            int end = -1;
            final int sepLen = separator.length();
            final int len = globScript.length();
           
            while(start < len) {
                end = globScript.indexOf(separator, start);
                if (end < 0 ) end = globScript.length();
                final String sql = globScript.substring(start, end);
                // The length check runs before trim, so whitespace-only pieces are added as empty
                // strings and skipped when the statements are executed.
                if (sql.length() > 0) {
                    scripts.add(sql.trim());
                }
                start = end + sepLen;
            }
            // execute scripts
            for ( String script : scripts) {
                if (script.length() > 0) {
                    db.execSQL(script);
                }
            }
            result = true;
        } catch ( FileNotFoundException ex) {
            scriptProvider.logError(String.format("unable to open script file: [%1$s]", scriptName), ex);            
        } catch (IOException ex) {
            scriptProvider.logError(String.format("IO error initialzing database from [%1$s]", scriptName), ex);
        }       
        return result;
    }
}
