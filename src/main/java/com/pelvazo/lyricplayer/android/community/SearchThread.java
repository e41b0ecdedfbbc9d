/*
 * Background thread that runs one song lyrics search. It builds a signed search URL from the
 * request's query and paging, fetches the response as a string, parses it into SearchResults and
 * checks the result count. Success or any failure is posted as a task to a Handler, which calls
 * the receiver's onResults or onError. The Handler is created together with the thread object, so
 * it posts to the looper of the thread that constructed it. search stores the request and receiver
 * and then calls start, so each instance can run only one search, because a Thread can be started
 * only once.
 */
package com.pelvazo.lyricplayer.android.community;

import android.os.Handler;

import com.pelvazo.common.Log;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.http.HttpUtils;
import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.SecureUrl;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.lyricplayer.android.search.LyricsSearchActivity.SearchRequest;

import java.io.UnsupportedEncodingException;

/**
 * This thread will execute the search web request and perform the
 * parsing of the results, to then handle them to the handler which will update the UI.
 */
public final class SearchThread extends Thread {

  /** Handler on which the results will be dispatched. */
  private Handler handler = new Handler();

  /** Holds the request to be processed. */
  private SearchRequest request = null;

  /** Holds the receiver for the results. */
  SearchResultsReceiver receiver = null;
  /**
   * Session used to create and sign the request URL and to supply the user agent for the fetch.
   */
  private UserSession2 api;

  /**
   * Constructor where the name of the thread is set.
   *
   * @param name Name of the thread.
   * @param api User session.
   */
  public SearchThread(final String name, final UserSession2 api) {
    super(name);

    this.api = api;
  }

  /**
   * Execute the search.
   *
   * @param request Holds the details of the request to be sent.
   * @param receiver Holds the results handler that will receive the results.
   */
  public final void search(final SearchRequest request, final SearchResultsReceiver receiver) {
    // Both fields are set before start, so run sees them on the new thread.
    this.request = request;
    this.receiver = receiver;

    // start the execution
    start();
  }

  /**
   * Thread executor.
   */
  @Override
  public final void run() {
    String url;

    try {
      SecureUrl builder = api.newRequest(ApiUrls.searchUrl);
      builder.addParam("search", this.request.getQuery());
      // Paging is offset based: page 2 with a page size of 20 gives start 40 and limit 20.
      builder.addParam("start", String.valueOf(this.request.getPage()*this.request.getPageSize()))
          .addParam("limit", String.valueOf(this.request.getPageSize()));
      url = builder.buildSignedUrl();
    }
    catch (UnsupportedEncodingException e) {
      // Each failure stage reports its own message and returns, so later stages run only after
      // earlier ones succeed.
      sendError(this.request, "Can not prepare the URL", e);
      return;
    }

    Log.infoTagged("PelvaZo", "Song lyric search: " + url);

    // fetch results
    String strRsl;
    try {
      strRsl = HttpUtils.fetchString(url, api.getUserAgent());
    } catch (CommunicationException e) {
      sendError(this.request, String.format("Can not receive data from [%1$s]", url), e);
      return;
    }

    // parse
    SearchResults rsl;
    try {
      XmlResultsParser parser = new SongResultsParser(this, new SearchResults(this.request));
      // The parser's listeners also set hasNextPage on this.request, because the SearchResults
      // shares that same request object.
      parser.parse(strRsl);
      rsl = parser.results;

      // verify rsl
      if(!rsl.request.isFirstPage() || rsl.request.hasNextPage()) {
        if(rsl.getCount() < 1) {
          throw new Exception("Invalid results count was received!");
        }
      }
    }
    catch(Exception e) {
      // Any other exception thrown during parsing is also reported here as a parse failure.
      sendError(this.request, String.format("Can not parse data from [%1$s]", url), e);
      return;
    }

    // all ok - dispatch
    if (!interrupted()) {
      if(null != this.receiver) {
        this.handler.post(new DeliverResultsTask(this, rsl));
      }
    }
  }

  /**
   * Post an error deliver task to the handler. No reaction is taken if the thread is stopped.
   */
  private void sendError(final SearchRequest request, final String msg, final Exception err) {
    // Unlike the results path, a null receiver here is logged.
    if (!interrupted()) {
      if(null != this.receiver) {
        this.handler.post(new DeliverErrorTask(this, request, msg, err));
      } else{
        Log.infoTagged("PelvaZo", "Song lyric search: send error fails [null receiver]");
      }
    }
  }


}
