/*
 * Shows every album on the device in a grid and lets the user manage its cover art through a bound
 * download service. onCreate starts and binds the service, and once connected registers a
 * listener. The service reports per-album download status through that listener, and each report
 * is posted to the main thread to update the adapter. A tap opens the cover viewer for a result;
 * on return the album's loading flag is cleared and the grid refreshed. The long-press menu offers
 * different actions depending on whether a thumbnail exists. The static wallpaper helper is shared
 * with the viewer.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelvazo.common.AlbumArt;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.adapters.AlbumGridAdapter;
import com.pelvazo.lyricplayer.android.common.dialog.InfoDialog;
import com.pelvazo.lyricplayer.android.common.dialog.MessageDialog;
import com.pelvazo.lyricplayer.android.service.AlbumArtDownloader;
import com.pelvazo.lyricplayer.android.service.IAlbumArtDownloader;
import com.pelvazo.lyricplayer.android.service.IAlbumStatusChangedListener;
import com.pelvazo.lyricplayer.android.views.TopBar;

public class AlbumArtManagerActivity extends Activity implements AdapterView.OnItemClickListener {
	
	
	/**
	 * Context menu ids start at Menu.FIRST; C_VIEW_RETURNED is the request code used to recognise
	 * the viewer's result.
	 */
	private static final int MENU_WRONG_ART = Menu.FIRST;
	private static final int MENU_FIND_ART = MENU_WRONG_ART + 1;
	private static final int MENU_SET_AS = MENU_FIND_ART + 1;
	private static final int C_VIEW_RETURNED = 10;
	
	private Cursor mCursor;
	
	private GridView mGridView;
	private AlbumGridAdapter mAdapter;
	/**
	 * Created with the activity on the main thread, so posted runnables run there.
	 */
	private Handler mHandler = new Handler();
	private IAlbumArtDownloader mInterface;

	private IAlbumStatusChangedListener mListener =
            new IAlbumStatusChangedListener() 
	        {
                public IBinder asBinder()
                {
                	return null;
                }

                // Called through the service interface. Posting moves the adapter update onto the
                // main thread, where views may be touched.
                public void onStatusChanged(final int position, final int status) throws RemoteException
                {
                	mHandler.post
                	( 
                		new Runnable() 
                		{
                			public void run()
                			{
                				updateAlbumStatus(position, status);
                			}
                		}
                	);
                }
                
            };
	
    @Override
   	protected void onCreate(Bundle savedInstanceState) 
	{
   		super.onCreate(savedInstanceState);
   		
   		// startService keeps the downloader running apart from this binding. The bind completes
   		// asynchronously, so mInterface stays null until onServiceConnected runs.
   		Intent i = new Intent(this, AlbumArtDownloader.class);
   		startService(i);
   		bindService(i, mConnection, Context.BIND_AUTO_CREATE);
   		
   		setContentView(R.layout.grid_activity);
   		TopBar bar = (TopBar) findViewById(R.id.top_bar);
   		bar.setTitle(getString(R.string.album_covers));
   		
   		mGridView = (GridView) findViewById(R.id.grid);
   		
   		mCursor = MediaCursorFetcher.getAlbums(this, 0, null);
   		
   		// Now create a new grid adapter bound to the cursor.
   		startManagingCursor(mCursor);

		mAdapter = new AlbumGridAdapter(this, mCursor);		
		mGridView.setAdapter(mAdapter);
		
   		mGridView.setOnItemClickListener(this);
   		
   		registerForContextMenu(mGridView);
    }
    
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    		
    	// The listener is detached first so the service stops calling back into a destroyed
    	// activity, and then the binding is released.
    	if (mInterface != null)
    	{
    	   	try 
    	   	{
    	   		mInterface.setAlbumStatusChangeListener(null);
    		} 
    	   	catch (RemoteException e) 
    	   	{
    	   		Log.e("PelvaZo", "RemoteException: ", e);
    		}
    	}
    	
    	unbindService(mConnection);
    	
    	if (mCursor != null)
    	{
    		mCursor.close();
    	}
    }
    
    

    public boolean onCreateOptionsMenu(Menu menu) 
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.album_art_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
		switch (item.getItemId()) 
		{
			case R.id.menu_album_art_refresh:
				try 
				{
					// Asks the service to fetch art for every album that has none.
					if (mInterface != null)
						mInterface.fetchAllMissingArt();
				} 
				catch (RemoteException e) 
				{
					Log.e("PelvaZo", "RemoteException: ", e);
				}
				break;
		}
    	// Returns the base class result rather than true, even for the refresh item.
    	return super.onOptionsItemSelected(item);
    }
    
 	private ServiceConnection mConnection = new ServiceConnection() 
 	{
        public void onServiceConnected(ComponentName className, IBinder service) 
        {
            // Wraps the raw binder in the typed service interface.
            mInterface = IAlbumArtDownloader.Stub.asInterface(service);	            	            
            
            try 
            {
            	// The listener can only be registered once the interface exists, so registration
            	// happens here and not in onCreate.
            	mInterface.setAlbumStatusChangeListener(mListener);
			} 
            catch (RemoteException e) 
            {
            	Log.e( "PelvaZo", "Can't set listener: ", e);
			}
        }

        public void onServiceDisconnected(ComponentName className) 
        {
        	mInterface = null;
        }
    };

    // status 1 means the album art is being downloaded
    private void updateAlbumStatus(int album_id, int status)
    {
	   	// Status 1 sets the loading flag and any other value, such as the 2 used below, clears it.
	   	// The adapter is then invalidated so the grid redraws.
	   	mAdapter.setIsLoading(album_id, status == 1);
	   	mAdapter.notifyDataSetInvalidated();
    }
    
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	
    	Bundle b = new Bundle();
    	// The grid row id is used as the album id. If no album info is found, nothing opens.
    	AlbumArt.AlbumInfo info = AlbumArt.loadAlbumInfo(this, (int)id);
    	if (info == null) {
    		return;
    	}
    	b.putInt(AlbumCoverViewerActivity.KEY_ALBUM_ID, (int) id);
    	b.putString(AlbumCoverViewerActivity.KEY_ALBUM, info.album);
    	b.putString(AlbumCoverViewerActivity.KEY_ARTIST, info.artist);
    	   	
    	Intent i = new Intent(this, AlbumCoverViewerActivity.class);
    	i.putExtras(b);
    	// The viewer returns its own intent as the result, so the album id comes back in data.
    	startActivityForResult(i, C_VIEW_RETURNED);
    	
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	if (C_VIEW_RETURNED == requestCode)
    	{
    		Bundle b = data.getExtras();
    		if (b != null)
    		{
    			// Clears the loading flag for the album that was viewed and redraws the grid.
    			updateAlbumStatus(b.getInt(AlbumCoverViewerActivity.KEY_ALBUM_ID), 2);    		
    		}
    	}
    }
  
    
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo context_info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		// The row id of the long-pressed cell is the album id, the same as in onItemClick.
		int album_id = (int)context_info.id;
		
		if( item.getItemId() == MENU_FIND_ART  )
    	{
			try 
			{
				if (mInterface != null)
					mInterface.fetchAlbum(album_id);
			} 
			catch (RemoteException e) 
			{
				Log.e("PelvaZo", "RemoteException: ", e);
			}
    	}
		else if (item.getItemId() == MENU_WRONG_ART)
		{
			// Deletes the stored art, then clears the loading flag so the grid redraws without the
			// cover.
			AlbumArt.deleteAlbumArt(this, album_id);
			updateAlbumStatus(album_id, 2);
		}
		else if (item.getItemId() == MENU_SET_AS)
		{
			AlbumArtManagerActivity.setAsWallpaper(this, album_id);
		}
		
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Set the album's image as the wallpaper. Display cross platform chooser dialog.
	 * 
	 * @param ctx the context.
	 * @param album_id the album's id.
	 */
	public static void setAsWallpaper(Context ctx, int album_id)
	{	
		AlbumArt.AlbumInfo info = AlbumArt.loadAlbumInfo(ctx, album_id);
		
		if (info == null)
		{
			Log.e("PelvaZo","no album info for [" + album_id + "]");
			MessageDialog.showOk(new InfoDialog(ctx), ctx.getString(R.string.no_img_for_wallpaper));
		}
		else
		{
			
			Uri u = null;
			
			try
			{
				// Uses the stored art URI when there is one. Otherwise it falls back to the
				// 'plain' image file on disk, and throws so the error dialog is shown when that
				// file does not exist either.
				if (StringUtils.hasChars(info.artURI))
				{
					u = Uri.parse(info.artURI);
				}
				else
				{
					// try loading the wallpaper directly ...
					if (AlbumArt.albumArtExists(ctx, info.artist, info.album, "plain"))
						u = Uri.parse("file://" + AlbumArt.getAlbumArtPath() + AlbumArt.getFileName(info.artist, info.album, null, "plain"));
					else
						throw new Exception("no image fro wallpaper");
				}
				
			}
			catch (Exception e)
			{
				Log.e("PelvaZo","can not create URI for album [" + album_id + "]");
				MessageDialog.showOk(new InfoDialog(ctx), ctx.getString(R.string.no_img_for_wallpaper));
				return;
			}
			
			try
			{
				// Offers the image through the platform attach-data action in a chooser. Any
				// failure to start it shows the same 'no image' message.
				Intent intent = new Intent("android.intent.action.ATTACH_DATA");
				intent.setDataAndType(u, "image/jpeg");
				intent.putExtra("mimeType", "image/jpeg");

				ctx.startActivity(Intent.createChooser(intent, ctx.getString(R.string.set_pic_as)));
			}
			catch(Exception e)
			{
				Log.e("PelvaZo","can not start wallpaper set activity [" + album_id + "] " + (u != null  ? u.toString() : "no uri" ));
				MessageDialog.showOk(new InfoDialog(ctx), ctx.getString(R.string.no_img_for_wallpaper));
			}
		}
	}
	    
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo context_info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int album_id = (int)context_info.id;
		AlbumArt.AlbumInfo info = AlbumArt.loadAlbumInfo(this, album_id);
		if (info == null) {
			return;
		}
		else
		{
			// When a thumbnail exists, the menu offers 'wrong cover' and 'set as'; otherwise it
			// offers only 'find cover'. If album info fails to load, no items are added.
			if (AlbumArt.albumArtExists(this, info.artist, info.album, "thumb"))
			{
				menu.add(Menu.NONE, MENU_WRONG_ART, Menu.NONE, R.string.wrong_album_cover );
				
				menu.add(Menu.NONE, MENU_SET_AS, Menu.NONE, R.string.set_as);	
			}
			else
			{
				menu.add(Menu.NONE, MENU_FIND_ART, Menu.NONE, R.string.find_album_cover);
			}
		}
	}
}
