/*
 * Lets the user pick a country and then opens the tab tag the launcher passed in, giving it the
 * country code and name. The country list is fetched from the feed on a background thread and
 * parsed into the CountryAdapter. onStop copies the adapter's data into a static array, so later
 * instances fill the adapter from that array instead of downloading. setListAdapter is overridden
 * so a saved scroll position is applied once, whichever path sets the adapter.
 */
package com.pelvazo.lyricplayer.android.community;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelvazo.common.Log;
import com.pelvazo.common.concurrent.ExecutorServiceFactory;
import com.pelvazo.common.http.HttpGetWorker;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.tabs.TabChildActivity;
import com.pelvazo.common.tabs.TabHostActivity;
import com.pelvazo.lyricplayer.android.AbsMainActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.adapters.CountryAdapter;
import com.pelvazo.lyricplayer.android.common.model.Country;
import com.pelvazo.lyricplayer.android.views.TopBar;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class Top50Country3 extends ListActivity implements TabChildActivity
{
	public static String KEY_TAG_LAUNCH =  "open_for_country";
	public static String KEY_COUNTRY_CODE =  "country";
	public static String KEY_COUNTRY_NAME =  "country_name";
	/**
	 * Private key, since only this class saves and restores its own scroll state.
	 */
	private static final String KEY_LIST_STATE = "list_state";
	
	private CountryAdapter mAdapter;
	
	/**
	 * Pending scroll position, consumed and cleared by the first setListAdapter after initState.
	 */
	private Parcelable mRestoreListViewState;	
	
	private String mLaunchTagCountry;
	
	private static final String FEED_API = "http://charts.example/app/services/getCountriesXML";  
	// countries kept across activity instances
	private static Country[] countries;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_scrollable_loading);
		((TopBar)findViewById(R.id.top_bar)).setTitle(getString(R.string.select_country));
		
		mAdapter = new CountryAdapter(this, new Handler());
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		initState();
	}
	
	private void initState()
	{
		Bundle lBundle = ((TabHostActivity)getParent()).getMostRecentState("com_top50_countries");
		if(lBundle == null)
		{
			lBundle = ((TabHostActivity)getParent()).getExtras("com_top50_countries");
		}		
		
		if(lBundle != null)
		{			
			mLaunchTagCountry = lBundle.getString(KEY_TAG_LAUNCH);
			mRestoreListViewState = lBundle.getParcelable(KEY_LIST_STATE);
	
			// The cache is used only when it holds at least two countries; a null, empty or
			// one-entry array triggers a new download.
			if(countries != null && countries.length > 1)
			{
				if (mAdapter.getCount() == 0)
				{
					for (Country c : countries)
					{
						// Items are added only while the adapter is empty, so resumes on the same
						// adapter keep a single copy.
						mAdapter.addItem(c);
					}
				}
				setListAdapter(mAdapter);
			}
			else
			{
				// The download runs off the UI thread; the adapter is set back on the UI thread
				// once parsing ends.
				new Thread(listInitializer).start();
			}
		}		
	}
	
	private final Runnable listInitializer = new Runnable()
	{
		@Override
		public void run()
		{
			InputStream is = null;
			 
			try
			{			
		    	HttpGet get = HttpUtils.getGet(FEED_API);
				HttpClient client = HttpUtils.getThreadSafeClient();
				HttpGetWorker worker = new HttpGetWorker(get, null, client);
				ExecutorService service = ExecutorServiceFactory.getService();

				// Waits at most 30 seconds for the response; a timeout ends in the catch below,
				// which only logs, so the list is left without an adapter.
				HttpResponse resp = service.submit(worker).get(
						30, TimeUnit.SECONDS);

				is = resp.getEntity().getContent();
				CountryParser parser = new CountryParser(
						Top50Country3.this, mAdapter);
				parser.parse(is);
				
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						Top50Country3.this.setListAdapter(mAdapter);
					}
				});
			}
			catch (Exception e)
			{
				Log.e(getString(R.string.app_name), "Error loading countries", e);
			}
			finally
			{
				 // Errors while closing are ignored so they cannot replace the outcome of the
				 // load.
				 try
				 {
					 if(is != null)
					 {
						 is.close();
					 }
				 }
				 catch (Exception e)
				 {
				 }
			}
		}
	};

	@Override
	public void setListAdapter(ListAdapter pAdapter)
	{
		super.setListAdapter(pAdapter);

		// Restores once and then clears, so later calls to setListAdapter do not jump back to an
		// old position.
		if (mRestoreListViewState != null)
		{
			getListView().onRestoreInstanceState(mRestoreListViewState);
			mRestoreListViewState = null;
		}
	}
	
	@Override
    protected void onStop() 
	{
    	super.onStop();
    	// Whatever the adapter holds is kept for the next instance's initState, even when the
    	// download has not finished.
    	countries = mAdapter.getDataArray();
    }

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// The launched tab receives the country's code and name under KEY_COUNTRY_CODE and
		// KEY_COUNTRY_NAME; the artists chart reads the code.
		String countryCode = ((Country) mAdapter.getItem(position)).countryCode;
		String countryName = ((Country) mAdapter.getItem(position)).name;
		Bundle b = new Bundle();

		b.putString(Top50Country3.KEY_COUNTRY_CODE, countryCode);
		b.putString(Top50Country3.KEY_COUNTRY_NAME, countryName);

		((AbsMainActivity)getParent()).setCurActivity(mLaunchTagCountry, b, false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean lRet = false;
		// Back goes to the host's previous screen and is consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			((AbsMainActivity)getParent()).goBack();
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
		pB.putParcelable(KEY_LIST_STATE, getListView().onSaveInstanceState());
		pB.putString(KEY_TAG_LAUNCH, mLaunchTagCountry);
	}

	@Override
	public Object onTabSaveObject()
	{
		return null;
	}

}
