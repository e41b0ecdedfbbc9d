/*
 * Moves the app's data directory out to external storage and back in three broadcast-driven steps,
 * each run on a new thread. BACKUP_FILES copies the parent of the files directory into a backup
 * folder on external storage, then broadcasts BACKUP_READY with that folder's path. BACKUP_READY
 * copies from that path into the receiving context's data directory, broadcasts BACKUP_REMOVE and
 * sets upgrade_performed in "PelvaZoPrefsFile". BACKUP_REMOVE deletes the backup folder. Each step
 * depends on the one before it broadcasting the next.
 */
package com.pelvazo.lyricplayer.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * Backs up the app data directory to external storage, restores it from there and removes the backup,
 * driven by broadcasts.
 */
public class UpgradeReceiver extends BroadcastReceiver {
	public static final String KEY_UPGRADE_PERFORMED = "upgrade_performed";
	public static String ACTION_BACKUP_FILES = "com.pelvazo.lyricplayer.android.event.BACKUP_FILES";
	public static String ACTION_BACKUP_REMOVE = "com.pelvazo.lyricplayer.android.event.BACKUP_REMOVE";
	public static String ACTION_BACKUP_READY = "com.pelvazo.lyricplayer.android.event.BACKUP_READY";
	public static String BACKUP_DIR_EXTRA = "backup_dir";

    @Override
    public void onReceive(Context context, Intent intent) {
    	Log.d("PelvaZo","CONTEXT: " + context.getPackageName());
    			
        final String action = intent.getAction();
        if (ACTION_BACKUP_FILES.equals(action)) {
        	Thread backupThread = new Thread(new BackupFilesAction(context));
        	backupThread.start();
        }else if(ACTION_BACKUP_READY.equals(action)){
        	Thread backupReadyThread = new Thread(new BackupReadyAction(context, intent));
        	backupReadyThread.start();
        }else if(ACTION_BACKUP_REMOVE.equals(action)){
        	Thread backupReadyThread = new Thread(new BackupRemoveAction());
        	backupReadyThread.start();
        }
    }
    
    /**
     * Both paths are made canonical, so ".." segments and links resolve before the parent chain is
     * walked. The base folder itself and anything below it match; null returns false.
     */
    private static boolean isInsideBackupDir(String path) throws IOException {
    	if (path == null) {
    		return false;
    	}
    	File base = new File(Environment.getExternalStorageDirectory(),
    		"pelvazo" + File.separator + "backup").getCanonicalFile();
    	for (File f = new File(path).getCanonicalFile(); f != null; f = f.getParentFile()) {
    		if (f.equals(base)) {
    			return true;
    		}
    	}
    	return false;
    }
    
    private class BackupReadyAction implements Runnable {
    	private Context context;
    	private Intent intent;
    	
		public BackupReadyAction(Context context, Intent intent) {
			this.context = context;
			this.intent = intent;
		}
		
		@Override
		public void run() {
			Log.d("PelvaZo","ACTION_BACKUP_READY");
			
			try{
				// Every action gets its own thread, so this Looper is prepared exactly once per
				// thread.
				Looper.prepare();
	        	String source = intent.getStringExtra(BACKUP_DIR_EXTRA);
	        	Log.d("PelvaZo","Source directory: " + source);
	        	
	        	// A missing extra or a path outside the backup folder stops the action before
	        	// anything is copied.
	        	if (!isInsideBackupDir(source)) {
	        		Log.d("PelvaZo","Source directory is not the backup directory: " + source);
	        		return;
	        	}
	        	
	        	// The destination is the app's data directory, the parent of getFilesDir.
	        	String backup = context.getFilesDir().getParent();
	        	Log.d("PelvaZo","Backup directory: " + backup);
	        	
	        	FileUtil.copyFiles(source, backup);
	        	
	        	// Removal is requested only after copyFiles returns without an IOException.
	        	Intent removeIntent = new Intent(UpgradeReceiver.ACTION_BACKUP_REMOVE);
	        	context.sendBroadcast(removeIntent);
	        	
	        	// The flag is written last and committed synchronously, so it is set only after a
	        	// successful copy.
	        	SharedPreferences sp = context.getSharedPreferences("PelvaZoPrefsFile", Context.MODE_PRIVATE);
	        	SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean(KEY_UPGRADE_PERFORMED, true);
				edit.commit();
				
			}catch(IOException e){
				// On an IOException, no removal is broadcast and the flag stays unset.
				e.printStackTrace();
			}
		}
    }
    
    private class BackupFilesAction implements Runnable {
    	private Context context;
    	
		public BackupFilesAction(Context context) {
			this.context = context;
		}
		
		@Override
		public void run() {
			Log.d("PelvaZo","ACTION_BACKUP_FILES");
			try{
	        	String source = context.getFilesDir().getParent();
	        	Log.d("PelvaZo","Source directory: " + source);
	        	
	        	String backup = Environment.getExternalStorageDirectory()
	        		+ File.separator + "pelvazo"
	        		+ File.separator + "backup";
	        	Log.d("PelvaZo","Backup directory: " + backup);
				
	        	FileUtil.copyFiles(source, backup);
	        	Intent intent = new Intent(UpgradeReceiver.ACTION_BACKUP_READY);
	        	intent.putExtra(BACKUP_DIR_EXTRA, backup);
	        	// The path travels as an extra, and BackupReadyAction accepts it only inside this
	        	// same folder.
	        	context.sendBroadcast(intent);
			}catch(IOException e){
				e.printStackTrace();
			}
		}
    }
    
    private class BackupRemoveAction implements Runnable {
    	
		public BackupRemoveAction() {
		}
		
		@Override
		public void run() {
			Log.d("PelvaZo","ACTION_BACKUP_REMOVE");
			
			String backup = Environment.getExternalStorageDirectory()
    		+ File.separator + "pelvazo"
    		+ File.separator + "backup";
			
			Log.d("PelvaZo","Removing Backup Directory: " + backup);
			// This step has no IOException handling and sends no further broadcast.
			FileUtil.deleteDirectory(backup);
		}
    }
}
