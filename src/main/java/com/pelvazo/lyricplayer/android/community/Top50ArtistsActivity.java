/*
 * Shows a ranked list of top artists for one country over a period of 1, 7 or 31 days, inside a
 * tab host that is the parent activity. onResume defers initState, which reads the country code
 * and day count from the host's most recent saved state or its launch extras. When the list has no
 * adapter yet, initState starts a Top50ArtistsDownloadTask. The task fetches XML on a background
 * thread, Top50ArtistsParser turns it into Top50ArtistsResults, and fillList binds them through
 * ArtistsResultsAdapter and restores the saved scroll position. The list's adapter doubles as the
 * loaded flag: setting it to null, as the period buttons and onStop do, makes the next initState
 * download again.
 */
package com.pelvazo.lyricplayer.android.community;

import android.app.ActivityGroup;
import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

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

public class Top50ArtistsActivity extends ListActivity implements TabChildActivity
{
	/**
	 * Key for the ListView scroll state written in onTabSaveInstanceState and applied by fillList
	 * after the next download finishes.
	 */
	public static final String KEY_LIST_STATE = "list_state";   //global for stack
	/**
	 * Key for mDays in the tab state; initState(Bundle) falls back to 1 when it is absent.
	 */
	public static final String KEY_DAYS_COUNT = "days_count";   //global for stack	
	
	private LinearLayout mEmptyListView;	
	private ToggleButton mBtnDay, mBtnWeek, mBtnMonth;
	
	/**
	 * Latest download task, kept so that cancelSearch, onKeyDown and onStop can cancel it while it
	 * is unfinished.
	 */
	private Top50ArtistsDownloadTask mDownloadTask;		
	
	/**
	 * Built with no Looper argument during field initialisation, so runnables posted to it run on
	 * the thread that created the activity.
	 */
	private Handler mHandler = new Handler(); 
	
	/**
	 * Period in days, one of 1, 7 or 31; it decides which toggle is checked and fills the days
	 * parameter of the download URL.
	 */
	private int mDays = 1;
	/**
	 * Country code taken from the tab state and passed as the second URL parameter.
	 */
	private String mCountryCode;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.charts_list_scrollable_loading);
		((TopBar)findViewById(R.id.top_bar)).setTitle(R.string.top50_artists);		
		registerForContextMenu(getListView());
		getListView().setOnCreateContextMenuListener(this);		
		
		//--------------------------------------
		// Get references to the various widgets and events
		//--------------------------------------		
		mBtnDay = (ToggleButton)findViewById(R.id.button_day);
		mBtnWeek = (ToggleButton)findViewById(R.id.button_week);
		mBtnMonth = (ToggleButton)findViewById(R.id.button_month);
		mEmptyListView = (LinearLayout)findViewById(android.R.id.empty);
		
		//--------------------------------------
		// Buton listener
		//--------------------------------------
		View.OnClickListener btnClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// -1 marks a view that is none of the three buttons, which leaves mDays unchanged.
				int lDays = -1;
				if (v == mBtnDay)
				{
					lDays = 1;
				}
				else if (v == mBtnWeek)
				{
					lDays = 7;
				}
				else if (v == mBtnMonth)
				{
					lDays = 31;
				}
				
				// Only a different period reloads. For example, pressing Week while mDays is 1
				// sets it to 7, saves the host state and clears the adapter so that initState
				// starts a new download. initState(Bundle) reads mDays back from the bundle, so
				// the saved state must carry the new value.
				if (mDays != lDays  && lDays != -1)
				{
					mDays = lDays;
					((TabHostActivity)getParent()).saveCurrentState();
					getListView().setAdapter(null);
					initState();
				}
				else
				{
					// A toggle flips its own checked state when clicked, so pressing the current
					// period again would uncheck it; this puts the checks back to match mDays.
					invalidatePeriodButtons();
				}				
			}
		};	
		mBtnDay.setOnClickListener(btnClickListener);
		mBtnWeek.setOnClickListener(btnClickListener);		
		mBtnMonth.setOnClickListener(btnClickListener);
	}
	
	/**
	 * Clears all three buttons and then checks the one matching mDays; any value other than 1, 7
	 * or 31 leaves none checked.
	 */
	private void invalidatePeriodButtons()
	{
		mBtnDay.setChecked(false);
		mBtnWeek.setChecked(false);
		mBtnMonth.setChecked(false);
		
		if (mDays == 1)
		{ 
			mBtnDay.setChecked(true);
		}
		else if (mDays == 7)
		{
			mBtnWeek.setChecked(true); 
		}
		else if (mDays == 31)
		{
			mBtnMonth.setChecked(true); 
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();	
		FlurryAgent.getInstance().onEvent("top 50 artists");		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		((ActivityGroup)getParent()).setTitle(getString(R.string.top50_artists));
		
		// State is initialized on a later pass of the message loop
		mHandler.post(new Runnable() 
	    { 
	        public void run()
	        { 
	        	initState();
	        }         
	    });
	}
		
	/**
	 * The most recent saved state takes priority over the launch extras, so returning to this tab
	 * keeps the last period and scroll position; with neither present, nothing is loaded.
	 */
	private void initState()
	{
		Bundle lBundle = ((TabHostActivity)getParent()).getMostRecentState("artists_top50");
		if(lBundle == null)
		{
			lBundle = ((TabHostActivity)getParent()).getExtras("artists_top50");
		}		
		
		if(lBundle != null)
		{
			initState(lBundle);
		}
	}
	
	private void initState(Bundle pBundle)
	{	
		mCountryCode = pBundle.getString(Top50Country3.KEY_COUNTRY_CODE);
		mDays = pBundle.getInt(KEY_DAYS_COUNT, 1);
		
		// A non-null adapter means this instance has already started or finished a load, so only
		// the buttons are refreshed.
		if(getListView().getAdapter() == null)
		{
			// The empty adapter is set first as the marker that loading has begun.
			getListView().setAdapter(new ArtistsResultsAdapter(this, new Top50ArtistsResults()));
			// restore the list position only when the adapter is first created
			Parcelable lState = pBundle.getParcelable(KEY_LIST_STATE);
			// An unfinished earlier task is cancelled before mDownloadTask is replaced, so it is
			// not left running untracked.
			cancelSearch();
			beginSearch(lState);
		}	
		
		invalidatePeriodButtons();
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean lRet = false;
		// Back cancels any running download before leaving, and is consumed here instead of
		// reaching the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			cancelSearch();
			goBack();
			lRet = true;
		}
		else
		{
			lRet = super.onKeyDown(keyCode, event);
		}		
		return lRet;
	}	
	
	@Override
	public void onTabSaveInstanceState(Bundle pB)
	{
		pB.putString(Top50Country3.KEY_COUNTRY_CODE, mCountryCode);
		pB.putParcelable(KEY_LIST_STATE, getListView().onSaveInstanceState());
		pB.putInt(KEY_DAYS_COUNT, mDays);
	}
	
	@Override
	public Object onTabSaveObject()
	{
		return null;
	}
	
	@Override
	protected void onListItemClick(ListView listview,  View view, int pos, long id)
	{
		// Opens the tab tagged pls_top50 with the clicked artist's name under the key "artist".
		Top50Artist lItem = (Top50Artist)getListView().getAdapter().getItem(pos);
		Bundle b = new Bundle();
		b.putString("artist", lItem.Name);
		((AbsMainActivity)getParent()).setCurActivity("pls_top50", b, false);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();	
		if (mDownloadTask != null && UserTask.Status.FINISHED != mDownloadTask.getStatus())
		{
			// The placeholder adapter is cleared so that initState starts the download again.
			getListView().setAdapter(null);
		}
		cancelSearch();
	}
	
	private void goBack()
	{
		// Does nothing unless this activity is the host's current one, so a call made after
		// another activity became current leaves the navigation alone.
		if(((AbsMainActivity)getParent()).getCurrentActivity() == this)
		{
			((AbsMainActivity)getParent()).goBack();
		}
	}
	
	
	private void beginSearch(Parcelable pRestoreListViewState)
	{	
		mDownloadTask = new Top50ArtistsDownloadTask(pRestoreListViewState);
		// The array order matches the URL template: days first, then country code.
		mDownloadTask.execute(new String[] {String.valueOf(mDays), mCountryCode});
	}
	
	private void cancelSearch()
	{
		if (mDownloadTask != null && UserTask.Status.FINISHED != mDownloadTask.getStatus())
		{
			mDownloadTask.cancel(true);
		}
	}	
	
	private void fillList(final Top50ArtistsResults pResults, Parcelable pRestoreListViewState)
	{
		final ListView lView = getListView();
		lView.setAdapter(new ArtistsResultsAdapter(this, pResults));			
		
		if (mEmptyListView.getVisibility() == View.VISIBLE)
		{
			mEmptyListView.setVisibility(pResults.getResults().size() == 0 ? View.GONE : View.VISIBLE);
		}
		
		// The saved position is applied only after the new adapter is set, because it refers to
		// that adapter's rows; it may be null on a first load.
		if(pRestoreListViewState != null)
		{
			lView.onRestoreInstanceState(pRestoreListViewState);
		}
	}
	
	
	private class Top50ArtistsDownloadTask extends UserTask<String, Integer, Top50ArtistsResults>
	{
		private static final String C_URL_LIST = 
			"http://charts.example/app/services/getTop50VideoXML?days=%1$s&country=%2$s&type=artists";

		/**
		 * Scroll state captured when the task was created and applied once results arrive; may be
		 * null.
		 */
		private final Parcelable mRestoreListViewState;
		
		public Top50ArtistsDownloadTask(Parcelable pRestoreListViewState)
		{
			mRestoreListViewState = pRestoreListViewState;
		}

		@Override
		protected Top50ArtistsResults doInBackground(String... pParams)  throws Exception
		{
			String lUrl = String.format(C_URL_LIST, pParams[0], pParams[1]);
		
			// Get the XML
			String lXML = null;
			try
			{
				URL url = new URL(lUrl);
				Log.d(getString(R.string.app_name),
						String.format("Loading top50 artists [%1$s]", lUrl));
				URLConnection conn = url.openConnection();
				// Timeouts of 15 seconds to connect and 20 seconds to read limit how long the
				// background thread can block.
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(20000);
				lXML = StringUtilsExtended.slurp(conn.getInputStream());
			}
			catch (Exception lExcept)
			{
				// Any failure while opening or reading the connection is reported as a
				// CommunicationException that carries the URL and the cause.
				throw new CommunicationException(
						String.format("Can not receive data from [%1$s]", lUrl),
						lExcept);
			}
		
			// Parse results
			try
			{
				// Each download fills a fresh results object, so no entries from an earlier load
				// carry over.
				Top50ArtistsResults lResults = new Top50ArtistsParser(new Top50ArtistsResults()).parse(lXML);
				return lResults;
			}
			catch (Exception lExcept)
			{
				throw new Exception(
						String.format("Can not parse data from [%1$s]", lUrl),
						lExcept);
			}
		}
		
		/**
		 * Logs the error and shows the communications error dialog; its OK action runs runBack,
		 * which leaves the screen through goBack.
		 */
		@Override
		protected void onError(Throwable pE, String... pParams)
		{
			super.onError(pE, pParams);
			Log.e(getString(R.string.app_name), pE.toString());		
			MessageDialog.showOk(new CommunicationsErrorDialog(Top50ArtistsActivity.this), null, runBack);
		}
		
		protected Runnable runBack = new Runnable()
		{
			public void run() 
			{
				goBack();
			}
		};
		
		@Override
		protected void onResults(Top50ArtistsResults pResult)
		{
			super.onResults(pResult);
			// Replaces the placeholder adapter with the parsed list and reapplies the saved scroll
			// position.
			fillList(pResult, mRestoreListViewState);
		}
	}	
	
	//--------------------------------------
	// Backing data structure
	//--------------------------------------		
	public static class Top50ArtistsResults
	{
		/**
		 * Text of the mysql_host element, set by the parser; the list never displays it.
		 */
		protected String Host;	
		/**
		 * This backing list is handed straight to ArtistsResultsAdapter, so rows appear in parse
		 * order.
		 */
		private final ArrayList<Top50Artist> mResults = new ArrayList<Top50Artist>();

		/**
		 * Returns the list's int size widened to long.
		 */
		public long size()
		{
			return mResults.size();
		}

		public List<Top50Artist> getResults()
		{
			return mResults;
		}

		public void add(Top50Artist lOne)
		{
			mResults.add(lOne);
		}	    
	}	
		
	//--------------------------------------
	// Backing data structure
	//--------------------------------------	
	public static class Top50Artist implements Parcelable
	{
		public String Name;
		public float Rating;
		
		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel pDest, int pFlags)
		{
			// Fields are written in the same order the Parcel constructor reads them; changing one
			// side without the other misreads the parcel.
			pDest.writeString(Name);
			pDest.writeFloat(Rating);			
		}

		public Top50Artist(Parcel pIn)
		{
			Name = pIn.readString();
			Rating = pIn.readFloat();		
		}
		
		public Top50Artist() {}
		
		  /**
		   * Required by Parcelable so that a Parcel can be turned back into a Top50Artist through
		   * the Parcel constructor.
		   */
		  public static final Parcelable.Creator<Top50Artist> CREATOR = new Parcelable.Creator<Top50Artist>()
		  {
				@Override
				public Top50Artist createFromParcel(Parcel in)
				{
					return new Top50Artist(in);
				}
	
				@Override
				public Top50Artist[] newArray(int size)
				{
					return new Top50Artist[size];
				}
		  };		
	}
	
	
	//--------------------------------------
	// Data adapter for result set
	//--------------------------------------	
	private class ArtistsResultsAdapter extends ArrayAdapter<Top50Artist>
	{
		/**
		 * Rank, three spaces, then the name; for example, rank 3 and name A give "3   A".
		 */
		private static final String TEXT_TEMPLATE = "%1$d   %2$s";
		private final LayoutInflater mInflator;
		public ArtistsResultsAdapter(Context pContext, Top50ArtistsResults pResults)
		{
			// Resource id 0 is passed because getView inflates and binds its own rows;
			// ArrayAdapter uses the given list directly rather than copying it.
			super(pContext, 0, pResults.getResults());

			mInflator = ((LayoutInflater) pContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		}

		@Override
		public View getView(int pPosition, View pConvertView, ViewGroup pParent)
		{
			// Reuses the recycled row when one is given; the 0-based position plus one becomes the
			// displayed rank.
			return bindView(pConvertView == null ? mInflator.inflate(
					R.layout.list_item, pParent, false) : pConvertView,
					getItem(pPosition), pPosition + 1);
		}

		private View bindView(View pConvertView, Top50Artist pItem,
				int pPosition)
		{		    
			String text = String.format(TEXT_TEMPLATE, pPosition,
					pItem.Name);
			SpannableStringBuilder spannedText = new SpannableStringBuilder(
					text);
			TextAppearanceSpan span = new TextAppearanceSpan(getContext(),
					R.style.listNumberText);
			// The number style covers the first two characters: for rank 12 that is "12", and for
			// rank 7 it is "7" plus the first space.
			spannedText.setSpan(span, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			TextView textView = ((TextView) pConvertView.findViewById(R.id.text1));
			textView.setText(spannedText);			
			return pConvertView;
		}
	}	
	
	
	/*---------------------------------------------------------------------
	 * 
	 * Parser for results
	 * 
	 *---------------------------------------------------------------------*/
	public class Top50ArtistsParser
	{
		private static final String NAMESPACE = "";

		/**
		 * Entry being built for the current nested results element; it is reset to null when each
		 * one starts.
		 */
		private Top50Artist mResultEntry;

		private final Top50ArtistsResults mResults;

		/**
		 * Creates the entry lazily on the first child value, so a results element with no rank or
		 * searchArtist child leaves it null and nothing is added.
		 */
		protected Top50Artist getEntry()
		{
			if (mResultEntry == null)
			{
				mResultEntry = new Top50Artist();
			}
			return mResultEntry;
		}

		public Top50ArtistsParser(Top50ArtistsResults pResults)
		{
			mResults = pResults;
		}

		/**
		 * 
		 <results>
			    <mysql_host>mysql15</mysql_host>
			    <results>
			        <rank>4.17</rank>
			        <searchArtist>Iruvar</searchArtist>
			    </results>
			    <results>
			        <rank>4.17</rank>
			        <searchArtist>Azhagi</searchArtist>
			    </results>
			</results>

		 */
		public Top50ArtistsResults parse(String xmlData) throws IOException, SAXException
		{

			// See android.sax overview for more reference
			// http://developer.android.com/reference/android/sax/package-summary.html
			System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");

			// The outer element and each artist entry share the name results; the entries are the
			// outer element's direct children.
			RootElement root = new RootElement(NAMESPACE, "results");

			Element hostEntry = root.getChild("mysql_host");
			Element artistEntry = root.getChild(NAMESPACE, "results");
			Element ratingEntry = artistEntry.getChild(NAMESPACE, "rank");
			Element nameEntry = artistEntry.getChild(NAMESPACE, "searchArtist");
			
			hostEntry.setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
				{
					try
					{
						mResults.Host = body;
					}
					catch (NumberFormatException pE)
					{
						mResults.Host = "Unknown";
					}
				}
			});			
			
			// Adds the entry when its element closes, after the rank and searchArtist children
			// have filled it.
			artistEntry.setEndElementListener(new EndElementListener()
			{
				public void end()
				{
					if (mResultEntry != null)
					{
						mResults.add(mResultEntry);
					}
				}
			});			

			artistEntry.setStartElementListener(new StartElementListener()
			{
				public void start(Attributes attributes)
				{
					mResultEntry = null;
				}
			});

			// A rank that does not parse as a float, such as empty text, is stored as -1.
			ratingEntry.setEndTextElementListener(new EndTextElementListener()
			{

				public void end(String pBody)
				{
					try
					{
						getEntry().Rating = Float.parseFloat(pBody);
					}
					catch (Exception pE)
					{
						// not a number
						getEntry().Rating = -1f;
					}
				}
			});

			nameEntry.setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String pBody)
				{
					getEntry().Name = pBody;
				}
			});

			// XMLReaderFactory picks the driver named by the org.xml.sax.driver property set
			// above, so that setProperty call must stay before this one.
			XMLReader reader = XMLReaderFactory.createXMLReader();
			reader.setContentHandler(root.getContentHandler());
			reader.parse(new InputSource(new StringReader(xmlData)));

			// The same object passed to the constructor is filled and returned.
			return mResults;
		}
	}	

}
