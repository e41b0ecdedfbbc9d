/*
 * Runs a comment-play-history request off the caller's thread and returns the result's error code.
 * On an exception it returns -1 and posts the exception to onError on the handler's thread, unless
 * the task was cancelled by then.
 */
package com.pelvazo.common.twapi.parser;

import android.os.Handler;
import android.os.Looper;

import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiTask;
import com.pelvazo.common.twapi.CommentPlayHistoryRequest;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;

public class CommentPlayHistoryTask extends ApiTask<Void, Void, Integer> {
	
    private CommentPlayHistoryRequest mRequest;
    private Handler mHandler;
    
    public CommentPlayHistoryTask(PelvaZoProtocol api, CommentPlayHistoryRequest request) {
        super(api);
        // new Handler() binds to the Looper of the constructing thread, so this constructor must
        // be called on a thread that has one.
        mHandler = new Handler();
        mRequest = request;
    }
    
    /**
     * Lets the caller choose the thread on which onError runs.
     */
    public CommentPlayHistoryTask(PelvaZoProtocol api, CommentPlayHistoryRequest request, Looper callbackLooper) {
        super(api);
        mHandler = new Handler(callbackLooper);
        mRequest = request;
    }
    
    /**
     * Does nothing by default; override it to react to request failures on the handler's thread.
     */
    protected void onError(Throwable e) {
    }
    
    @Override
    protected Integer doInBackground(Void... params) {
        try {
            ApiResult<Void> result = mRequest.executeRequest();
            return result.errorCode;
        }
        catch (final Exception e) {
            mHandler.post(new Runnable() {
                
                @Override
                public void run() {
                    // isCancelled is checked when the posted runnable runs, not when the exception
                    // was caught.
                    if (!isCancelled())
                        onError(e);
                    
                }
            });
            // -1 stands for an exception, as opposed to an error code returned by the server.
            return -1;
        }
    }
    
    @Override
    protected String getBaseUrl() {
        return UrlServiceApi.API_URL_COMMENT_PLAY_HISTORY;
    }
}
