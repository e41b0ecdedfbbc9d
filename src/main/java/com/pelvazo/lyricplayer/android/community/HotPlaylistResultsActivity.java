/*
 * Shows a list of hot playlists inside a tab host. Each resume starts a background task that
 * downloads an XML document, parses it into playlist entries and fills the list view with their
 * names. Tapping an entry hands its id and name to the parent activity, which switches to another
 * tab activity. The list's position state is saved into the tab state bundle. On resume it is
 * carried through the download task and reapplied only after the new adapter is in place. The task
 * is cancelled on stop and on BACK, and a download or parse failure offers retry or going back.
 */
package com.pelvazo.lyricplayer.android.community;

import android.app.ActivityGroup;
import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.android.common.UserTask;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.tabs.TabChildActivity;
import com.pelvazo.common.tabs.TabHostActivity;
import com.pelvazo.lyricplayer.android.AbsMainActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.FlurryAgent;
import com.pelvazo.lyricplayer.android.common.StringUtilsExtended;
import com.pelvazo.lyricplayer.android.common.dialog.MessageDialog;
import com.pelvazo.lyricplayer.android.common.dialog.CommunicationsErrorDialog;
import com.pelvazo.lyricplayer.android.views.TopBar;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class HotPlaylistResultsActivity extends ListActivity implements TabChildActivity {

	/** Key to store/restore the list view state in the tab state bundle */
    public static final String KEY_LIST_STATE = "list_state";

	/**
	 * Task currently loading the list. It is replaced on each resume or retry and is null until
	 * the first resume.
	 */
	private HotPlayListsDownloadTask mDownloadTask;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_scrollable_loading);
		registerForContextMenu(getListView());
		getListView().setOnCreateContextMenuListener(this);
		((TopBar)findViewById(R.id.top_bar)).setTitle(R.string.hot_playlists);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
        FlurryAgent.getInstance().onEvent("hot playlists");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		((ActivityGroup)getParent()).setTitle(this.getString(R.string.hot_playlists));	

	    // Get the saved list view state, if any
        TabHostActivity lTabHost = ((TabHostActivity)getParent());
        // Asks the tab host for the most recently saved state under this tab's key. This is null
        // when nothing was saved, and then the list opens at its top.
        Bundle lBundle = lTabHost.getMostRecentState("com_hotplst_list");
        
        // The download runs again on every resume, so returning to this tab always refetches the
        // list.
        beginSearch(lBundle == null ? null : lBundle.getParcelable(KEY_LIST_STATE));
	}
	
    /**
     * Implementation of the keypress callback; we'll handle BACK keypresses.
     */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean lHandled = false;
        // BACK is always consumed: a running download is cancelled first, then the parent
        // navigates back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelSearch();            
            goBack();
            lHandled = true;
        }
        
        // Every key other than BACK falls through to the default handling.
        if (! lHandled) {
        	lHandled = super.onKeyDown(keyCode, event);
        }
        return lHandled;
    }

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Open selected list in the top 50 tab
		HotPlayList lItem = (HotPlayList)getListView().getAdapter().getItem(position);
		// These bundle keys are what the receiving tab gets to identify the chosen playlist. The
		// item is the same object the parser built.
		Bundle b = new Bundle();
        b.putString("hottie",  lItem.Id);
        b.putString("hotname", lItem.Name);
		
        AbsMainActivity lAct = (AbsMainActivity) getParent();
        lAct.setCurActivity("pls_top50", b, false);
	}

	@Override
	public void onTabSaveInstanceState(Bundle pB) {
		// Stores the list view's position state under KEY_LIST_STATE, which onResume later reads
		// back through the host.
		pB.putParcelable(KEY_LIST_STATE, getListView().onSaveInstanceState());
	}
	
	@Override
	public Object onTabSaveObject() {
		// No object needs to survive a tab switch, because the list is rebuilt from the network.
		return null;
	}	
	
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the background work once the activity is no longer visible.
        cancelSearch();
    }

	
	private void goBack() {
		((AbsMainActivity)getParent()).goBack();
	}
	

	private void beginSearch(Parcelable pListState) {
		// The previous reference is overwritten, so cancelSearch only reaches the newest task.
		mDownloadTask = new HotPlayListsDownloadTask(pListState);
		mDownloadTask.execute();
	}


	private void cancelSearch() {
        // A finished task is left alone, and null means no search was started yet.
        if (mDownloadTask != null && UserTask.Status.FINISHED != mDownloadTask.getStatus()) {
        	mDownloadTask.cancel(true);
        }
	}
	
	private void fillList(HotPlayListResults pResults, Parcelable pRestoreListState) {
		ListView lView = getListView();
		lView.setAdapter(new HotPlayListsAdapter(this, pResults));
		// Restoring happens after setAdapter because the saved position only applies to a list
		// that already has its rows.
		if (pRestoreListState != null) {
			lView.onRestoreInstanceState(pRestoreListState);
		}
	}
	

	/**
	 * Fetches and parses in the background, then reports through onResults or onError. It keeps
	 * the list state so that both a successful fill and a retry reuse it.
	 */
	private class HotPlayListsDownloadTask extends UserTask<Void, Integer, HotPlayListResults> {
		private static final String C_URL_LIST =
		    "http://lyrics.example/services/getHotPlaylistsXML?playlistId=&video=true";
	
        private final Parcelable mRestoreListState;
        
		/**
		 * Cancel action of the error dialog.
		 */
		protected Runnable runBack = new Runnable() {
	    	public void run() {
	    		goBack();
	    	}
	    };
	
		/**
		 * Retry action: starts a fresh task with the same saved list state.
		 */
		protected Runnable runAgain = new Runnable() {
	    	public void run() {
	    		beginSearch(mRestoreListState);
	    	}
	    };
		
		public HotPlayListsDownloadTask(Parcelable pListState) {
		    mRestoreListState = pListState;
	    }

		@Override
		protected HotPlayListResults doInBackground(Void... pParams) throws Exception {
			String lUrl = C_URL_LIST;
			String lXML;
			
			try {
			    URL url = new URL(lUrl);
			    Log.e(getString(R.string.app_name), String.format("Loading playlists [%1$s]", lUrl));
			    URLConnection conn = url.openConnection();
			    // Gives up after 15 s without a connection or 20 s without data, so a stalled
			    // network leads to the retry dialog instead of waiting indefinitely.
			    conn.setConnectTimeout(15 * 1000);
			    conn.setReadTimeout(20 * 1000);
	            lXML = StringUtilsExtended.slurp(conn.getInputStream());
			} catch (Exception lExcept) {
				// Any failure while connecting or reading, including these timeouts, is wrapped as
				// CommunicationException.
				throw new CommunicationException(String.format("Can not receive data from [%1$s]", lUrl), lExcept);
			}
			
			try {
				HotPlayListResults lResults = new HotPlayListResultsParser(new HotPlayListResults()).parse(lXML);
				return lResults;
			} catch (Exception lExcept) {
				// Parse failures are wrapped separately, naming the source.
				throw new Exception(String.format("Can not parse data from [%1$s]", lUrl), lExcept);
			}
		}
		
	    @Override
		protected void onError(Throwable pE, Void... pParams) {
			super.onError(pE, pParams);
			Log.e(getString(R.string.app_name), pE.toString());
			// Both failure kinds end here, and the dialog's retry and cancel run runAgain and
			// runBack.
			MessageDialog.showRetryCancel(new CommunicationsErrorDialog(HotPlaylistResultsActivity.this), null, runAgain, runBack);
		}
		
		@Override
		protected void onResults(HotPlayListResults pResult) {
			super.onResults(pResult);
			fillList(pResult, mRestoreListState);
		}
	}
	
	/**
	 * Maps the XML into HotPlayListResults with android.sax listeners: the child texts of each
	 * playlist element fill one HotPlayList, which is appended when that element closes. Example:
	 * <results><playlist><playlistId>7</playlistId><name>Mix</name></playlist></results> yields
	 * one entry with Id 7 and Name Mix, and its other fields stay null.
	 */
	public class HotPlayListResultsParser {
	    private static final String NAMESPACE = "";

	    private final HotPlayListResults mResults;
	    /**
	     * Entry being built for the current playlist element. It is reset at each playlist start
	     * and created lazily by getEntry on the first recognised child.
	     */
	    private HotPlayList mResultEntry;
	    protected HotPlayList getEntry() {
	        if (mResultEntry == null) {
	            mResultEntry = new HotPlayList();
	        }
	        return mResultEntry;
	    }

	    public HotPlayListResultsParser(HotPlayListResults pResults) {
	        mResults = pResults;
	    }

		public HotPlayListResults parse(String xmlData) throws IOException, SAXException {	            
			// Makes XMLReaderFactory below create the XmlPull-based SAX2 driver. The property is
			// set process-wide.
			System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver");

			RootElement root = new RootElement(NAMESPACE, "results");
			// Only these paths get listeners, and all other elements are ignored; mysql_host is
			// read as a direct child of results.
			Element hostEntry = root.getChild("mysql_host");
			Element playListEntry = root.getChild(NAMESPACE, "playlist");
			Element idEntry = playListEntry.getChild(NAMESPACE, "playlistId");
			Element nameEntry = playListEntry.getChild(NAMESPACE, "name");
			Element authorEntry = playListEntry.getChild(NAMESPACE, "created_by");
			Element groupEntry = playListEntry.getChild(NAMESPACE, "group");
			Element whenAddedEntry = playListEntry.getChild(NAMESPACE, "added");

            hostEntry.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    try {
                        mResults.Host = body;
                    } catch (NumberFormatException nfe) {
                        mResults.Host = "Unknown";
                    }
                }
            });            
			
			playListEntry.setEndElementListener(new EndElementListener(){
	                public void end() {
	                    // A playlist with none of the listed children leaves this null and is
	                    // skipped instead of being added empty.
	                    if (mResultEntry != null) {
	                        mResults.add(mResultEntry);
	                    }
	                }
	            });
			
			playListEntry.setStartElementListener(new StartElementListener(){
	                public void start(Attributes attributes) {
	                    // Clearing here keeps one playlist's fields from leaking into the next,
	                    // since getEntry only creates a new object when this is null.
	                    mResultEntry = null;
	                }
	            });
			
	        idEntry.setEndTextElementListener(new EndTextElementListener(){
                public void end(String pBody) {
                    // Each child's text overwrites its field, so a repeated child keeps its last
                    // value.
                    getEntry().Id = pBody;
                }
            });
			
	        nameEntry.setEndTextElementListener(new EndTextElementListener(){
                public void end(String pBody) {
                    getEntry().Name = pBody;
                }
            });
			
            authorEntry.setEndTextElementListener(new EndTextElementListener(){
                public void end(String pBody) {
                    getEntry().Author = pBody;
                }
            });
            
            whenAddedEntry.setEndTextElementListener(new EndTextElementListener(){
                public void end(String pBody) {
                    getEntry().WhenAdded = pBody;
                }
            });
            
            groupEntry.setEndTextElementListener(new EndTextElementListener(){
                public void end(String pBody) {
                    getEntry().Group = pBody;
                }
            });

            XMLReader reader = XMLReaderFactory.createXMLReader();
			reader.setContentHandler(root.getContentHandler());

			// The whole response is already in memory, so parsing reads from a StringReader, and
			// malformed XML throws SAXException up to doInBackground.
			reader.parse(new InputSource(new StringReader(xmlData)));

			// Returns the same object that was passed to the constructor, now filled.
			return mResults;
	    }
	}
	
	private class HotPlayListsAdapter extends ArrayAdapter<HotPlayList> {
		private final LayoutInflater mInflator;
		public HotPlayListsAdapter(Context pContext, HotPlayListResults pResults) {
			// Resource id 0 is passed because getView inflates list_item itself.
			super(pContext, 0, pResults.getResults());
			mInflator = (LayoutInflater)pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
			// Recycled rows are reused and only rebound, and new ones are inflated without
			// attaching to the parent.
			final View v = pConvertView != null ? pConvertView 
					: mInflator.inflate(R.layout.list_item, pParent, false);
			final HotPlayList lItem = this.getItem(pPosition);
			return bindView(v, lItem);
		}
		
		/**
		 * Only text1 is set, showing the playlist name, so the other fields are not displayed
		 * here.
		 */
		private View bindView(View pConvertView, HotPlayList pItem) {
            TextView lTx1 = (TextView)pConvertView.findViewById(R.id.text1);
            lTx1.setText(pItem.Name);
            return pConvertView;
		}
	}

	public static class HotPlayListResults {
		/**
		 * getResults returns this list itself, so the adapter built on it shares the same storage.
		 */
		private final ArrayList<HotPlayList> mResults = new ArrayList<HotPlayList>();
		/**
		 * Filled from the text of the mysql_host element.
		 */
		protected String Host;
		
		public long size() {
			return mResults.size();
		}
		public List<HotPlayList> getResults() {
			return mResults;
		}
		public void add(HotPlayList pOne) {
			mResults.add(pOne);
		}
	}
	
	public static class HotPlayList implements Parcelable {
		public String Id, Author, Name, Group, WhenAdded;
		
		// Makes it Parcelable
        public static final Creator<HotPlayList> CREATOR = new Parcelable.Creator<HotPlayList>() {
            public HotPlayList createFromParcel(Parcel in) {
                return new HotPlayList(in);
            }

            public HotPlayList[] newArray(int size) {
                return new HotPlayList[size];
            }
        };
        public int describeContents() {
            return 0;
        }

        /**
         * Field order must match the Parcel constructor exactly because a Parcel holds values by
         * position: Id, Author, Name, Group, WhenAdded.
         */
        public void writeToParcel(Parcel pDest, int pFlags) {
            pDest.writeString(this.Id);
            pDest.writeString(this.Author);
            pDest.writeString(this.Name);
            pDest.writeString(this.Group);
            pDest.writeString(this.WhenAdded);
        }

        /**
         * Reads the fields back in the same order writeToParcel wrote them.
         */
        public HotPlayList(Parcel pIn) {
            this.Id = pIn.readString();
            this.Author = pIn.readString();
            this.Name = pIn.readString();
            this.Group = pIn.readString();
            this.WhenAdded = pIn.readString();
        }
        /**
         * Used by the parser, and every field starts null.
         */
        public HotPlayList() {
            
        }
	}
	
}
