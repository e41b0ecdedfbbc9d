package com.pelvazo.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvazo.common.StringUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class DatabaseManager extends SQLiteOpenHelper{
	public interface Helper{
		public InputStream getFileStream(String fileName) throws IOException;
		public boolean hasFile(String fileName);
		public void e(String message, Exception exception);
		public void i(String message);
		public void e(String message);
	}
	
	protected final Context mContext;
	private Helper mHelper;
	private final String mScriptNameBase;
	private final String mName;
	
	public DatabaseManager(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version,
			Helper helper) {
		this(context, name, factory, version, helper, name);
	}
	
	public DatabaseManager(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version,
			Helper helper, final String scriptNameBase) {
		super(context, name, factory, version);
		mName = name;
		mContext = context;
		mHelper = helper;
		mScriptNameBase = scriptNameBase;
	}
	
	/**
	 * Statements are split on the literal "go;". For "a;go;b;go;" the result is ["a;", "b;"]. The
	 * marker is not matched when its letters have another case.
	 */
	public static ArrayList<String> parseScript(String lScript){
		ArrayList<String> lResult = new ArrayList<String>();
		
		//First remove comments from the script!
		lScript = lScript.replaceAll("(?m)\\-\\-.*$", "").trim();
		//Remove multiline comments!
		lScript = lScript.replaceAll("/\\*(?:.|[\\n\\r])*?\\*/", "");

		final String rep = "go;";
		final int len = rep.length();

		int s = 0, e;
		while (lScript.length() > s){
			e = lScript.indexOf(rep, s);
			if (e < 0){
				e = lScript.length();
			}
			String lCmd = lScript.substring(s, e);
			// The length is checked before trimming, so a chunk of only whitespace adds an empty
			// string; executeScript skips those.
			if (lCmd.length() > 0) lResult.add(lCmd.trim());
			s = e + len;
		}
		
		return lResult;	
	}
	
	/**
	 * runs a sql script in the context of a given DB.
	 * 
	 * @return true if all statements of the script were executed
	 */
	public boolean executeScript(String sqlScript, SQLiteDatabase db){
		mHelper.i(String.format("Execute: [%1$s]", sqlScript));
		
		if(db == null){
			mHelper.e("Database is null!");
			return false;
		}
		
		try {
			// The stream is not closed here.
			InputStream schemaStream = mHelper.getFileStream(sqlScript);
			final String schemaText = StringUtils.slurp(schemaStream);
			final ArrayList<String> statements = parseScript(schemaText);
			
			Iterator<String> itr = statements.iterator();
			while(itr.hasNext()){
				String stx = itr.next();
				if(stx.length() > 0){
					// A SQL error here is not caught by either handler below and reaches the
					// caller.
					db.execSQL(stx);
				}
			}
			return true;
		} catch (FileNotFoundException e) {
			mHelper.e(String.format("unable to open script file: [%1$s]",
					sqlScript), e);
		} catch (IOException e) {
			mHelper.e(String.format("IO error initialzing database from [%1$s]",
					sqlScript), e);
		}
		return false;
	}
	
	protected String getScriptNameCreate(){
		return mScriptNameBase + "_create.sql";
	}
	
	/**
	 * Example: base "music" from 3 to 5 gives "music_upgrade_3_5.sql".
	 */
	protected String getScriptNameUpgrade(int versionFrom, int versionTo){
		return mScriptNameBase + String.format("_upgrade_%1$d_%2$d.sql", versionFrom, versionTo);
	}

	
	public void onCreate(SQLiteDatabase db) {
		final String sqlScript = getScriptNameCreate();
		// Without a create script the database is left empty and no error is thrown to
		// SQLiteOpenHelper.
		if(!mHelper.hasFile(sqlScript)){
			mHelper.e(String.format("no create script found for database [%1$s]", mName));
			return;
		}

		// All statements of the create script commit together or not at all.
		db.beginTransaction();
		try{
			if(executeScript(sqlScript, db)){
				db.setTransactionSuccessful();
			}else throw new RuntimeException(String.format("Failed to execute create script [%1$s]!", sqlScript));
		}finally{
			db.endTransaction();
		}
	}
	
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		int currentVersion = oldVersion;

		try {
			// All steps share one transaction, so a failure anywhere rolls back every step made in
			// this call.
			db.beginTransaction();
			while (true) {
				/*
				 * call loop repeatedly to step through the upgrade versions
				 * until newVersion is reached.
				 */
				currentVersion = walkUpgradesList(db, currentVersion, newVersion);
				if (currentVersion == newVersion) break;
			}
			// After a failure the error is logged and rethrown, so SQLiteOpenHelper does not
			// record newVersion and the failed steps are tried again.
			db.setTransactionSuccessful();
		}catch(Exception lExcept){
			// failed to upgrade!
			final String lMsg = String.format(
					"Can not upgrade database [%1$s] from v%2$d to v%3$d",
					mName, currentVersion, newVersion);

			mHelper.e(lMsg, lExcept);
			throw new RuntimeException(lMsg, lExcept);
		}finally{
			db.endTransaction();
		}
		
	}

	/**
	 * Runs the upgrade script from currentVersion to newVersion, or, if there is none,
	 * upgrades to the highest lower version that can be reached.
	 *
	 * @return the version the database was upgraded to
	 */
	private int walkUpgradesList(SQLiteDatabase db, int currentVersion, final int newVersion) throws Exception{
		// Example: from 2 to 5 with no _2_5 script, it tries _2_4, then _2_3, then _2_4; the loop
		// in onUpgrade then goes on from the version reached.
		if (currentVersion < newVersion) {
			final String sqlScript = getScriptNameUpgrade(currentVersion, newVersion);

			if (mHelper.hasFile(sqlScript)) {
				if (executeScript(sqlScript, db)) {
					currentVersion = newVersion;
				}else throw new Exception(String.format("Failed to execute update script [%1$s]!", sqlScript));
			} else {
				// no direct script, try to upgrade to an earlier version first
				final int tmpVersion = walkUpgradesList(db, currentVersion,
						newVersion-1);
				// Reaching currentVersion itself means no script starts at currentVersion for any
				// target up to newVersion.
				if(tmpVersion > currentVersion){
					// update made
					currentVersion = tmpVersion;
				} else {
					// no upgrade path found
					throw new Exception(String.format("Can not find upgrade script from v%1$d to v%2$d", currentVersion, newVersion));
				}
			}
		}

		return currentVersion;
	}

}
