/*
 * Pages a user's ranked play counts through GetUserPlayCountTask, five items per page starting at
 * page 1, and turns each result into a StandardListItemInfo row. Subclasses choose the
 * RequestType, which decides whether a row shows the artist and title or the artist only. Only one
 * task is kept: a new expandList cancels the previous one, and onDestroyView cancels the last. On
 * success the page number is advanced. An OAuth error starts a login, and any other failure
 * reports a communications error.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.os.Bundle;

import com.pelvazo.common.model.Song;
import com.pelvazo.common.twapi.ApiErrorCode;
import com.pelvazo.common.twapi.ApiTask;
import com.pelvazo.common.twapi.parser.RankedPlayCountParser;
import com.pelvazo.common.twapi.task.GetUserPlayCountTask;
import com.pelvazo.lyricplayer.android.views.listitems.model.StandardListItemInfo;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;
import java.util.List;

public abstract class RankedPlaycountsActivityAbs extends HistoryActivityAbs {
	
	/**
	 * Keys under which each row's base info stores its Song and raw play count, for subclasses to
	 * read back.
	 */
	protected static final String KEY_INFO_SONG = "song";
	protected static final String KEY_INFO_COUNT = "count";
	
	private GetUserPlayCountTask mTask;
	
	@Override
	protected void init(Bundle args) {
		// Set before super.init so that the base class starts from page 1.
		setCurrentPageNumber(1); //start on page 1 instead of 0
		super.init(args);
	}
	
	@Override
	protected int getItemsPerPage() {
		return 5;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.listeners_list_scrollable;
	}

	@Override
	protected int getProgressBarId() {
		return R.id.progress_zone;
	}

	@Override
	public ApiTask<?, ?, ?> expandList(int pageNumber, int itemsPerPage) {
		// Cancels the earlier request so that its late result can't be appended after the new one.
		if (mTask != null){
			mTask.cancel();
		}
		mTask = new GetUserPlayCountTask(getFragmentActivity().getPelvaZoProtocol(), itemsPerPage, pageNumber, getUserUuid()){
			
			
			
			@Override
			protected void onPreExecute() {
				showLoadingFooter(true);
			}

			@Override
			protected void onPostExecute(List<RankedPlayCountParser.ResponseHolder> result) {
				if (!isCancelled() && result != null){
					// Read once per response; it decides which text fields each row fills.
					final RequestType type = getRequestType();
					final String formatPlays = getContext().getString(R.string.format_n_plays);
					ArrayList<StandardListItemInfo> data = new ArrayList<StandardListItemInfo>(result.size());
					for(RankedPlayCountParser.ResponseHolder holder : result){
						StandardListItemInfo r = new StandardListItemInfo();
						Song song = new Song();
						song.artist = holder.artistName;
						song.title = holder.songTitle;
						r.getBaseInfo().put(KEY_INFO_SONG, song);
						r.getBaseInfo().put(KEY_INFO_COUNT, holder.playCount);
						// A SONG row shows the artist in text1 and the title in title, an ARTIST
						// row shows only the artist in title, and every row gets the formatted
						// play count in text2.
						if (type == RequestType.SONG){
							r.getTextItems().put(android.R.id.text1, song.artist);
							r.getTextItems().put(android.R.id.title, song.title);
						} else if (type == RequestType.ARTIST){
							r.getTextItems().put(android.R.id.title, song.artist);
						}
						r.getTextItems().put(android.R.id.text2, String.format(formatPlays, holder.playCount));
						data.add(r);
					}
						
					showLoadingFooter(true);
					// The page number advances only after a successful response, so a failed
					// request retries the same page next time.
					setCurrentPageNumber(getCurrentPageNumber() + 1);
					onListDataReceived(data);
					onExpansionCompleted();
				} else{
					final int errorCode = getErrorCode();
					// Either OAuth error code starts a login with this fragment; all other
					// failures show the communications error message.
					if (errorCode == ApiErrorCode.OAUTH_REQUIRED.getCode() 
							|| errorCode == ApiErrorCode.OAUTH_INVALID_TOKEN.getCode()){
						getFragmentActivity().getLoginHelper().login(RankedPlaycountsActivityAbs.this);
					} else{
						String msg = getString(R.string.communications_error);
						onErrorRetrievingListData(msg);
					}
				}
			}
			
		};
		
		// The request type is passed to the task again as its execute argument.
		mTask.execute(getRequestType());
		
		return mTask;
	}

	protected abstract GetUserPlayCountTask.RequestType getRequestType();
	
	@Override
	public void onDestroyView() {
		if (mTask != null){
			mTask.cancel();
			mTask = null;
		}
		super.onDestroyView();
	}
	
}
