/*
 * Posts a share of the fragment's song to the server in the background and returns the outcome to
 * PostFragment. onPreExecute must run first, because it sets the signed HTTP client and, for an
 * active session, a request profiler, and postShare reads both. postShare resolves an existing
 * twobble id, builds a signed URL and POST parameters from the PostUploadState, sends the request
 * and turns the parsed reply into a PostShareState. onPostExecute passes that state to
 * PostFragment and logs analytics per provider. If the request throws, the fragment receives a
 * ShareRetry and no result.
 */
package com.pelvazo.lyricplayer.android.community.external;

import android.os.RemoteException;
import android.text.TextUtils;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.SocialProvider;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.ScrobbleEvent;
import com.pelvazo.common.twapi.ScrobbleQueue;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.parser.ShareResponseParser;
import com.pelvazo.common.twapi.parser.TwapiTrackInfo;
import com.pelvazo.common.twapi.task.UploadImageTask;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.service.IPelvaZoMPD;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

final class ShareTask extends com.pelvazo.common.twapi.ApiTask
{
  /**
   * Owner fragment: postShare reads its song, twobble id and media service, and it receives the
   * result or a retry.
   */
  final PostFragment fragment;
  /**
   * Set from the first argument of postShare and read again by onPostExecute and ShareRetry, so it
   * stays null until the background work starts.
   */
  PostUploadState request;
  /**
   * Assigned in onPreExecute from the session's verified connection; used for xAuth and to build
   * the signed POST.
   */
  private com.pelvazo.common.oauth.PelvaZoXAuthConsumer httpClient;
  /**
   * Null unless the session was active in onPreExecute, and every use checks it first.
   */
  private com.pelvazo.common.twapi.RequestProfiler responseLog;
  
  public ShareTask(PostFragment paramPostFragment, UserSession2 paramUserSession2)
  {
    super(paramUserSession2);
    fragment = paramPostFragment;
  }
  
  /**
   * Only the first argument is used. Returns null if the task is cancelled before sending or the
   * request throws; otherwise returns a PostShareState with errorMessage, serverError or success
   * set.
   */
  private PostShareState postShare(PostUploadState... paramArrayOfPostUploadState)
  {
    PostShareState localPostShareState = new PostShareState(fragment);
    request = paramArrayOfPostUploadState[0];
    if (request.needsAuth)
    {
      // Authenticates once, then clears the flag so a reused request does not authenticate again.
      httpClient.xAuth(getApiConfig().getUuid(), null, null, null);
      request.needsAuth = false;
    }
    // A song with no key gets one built from its own fields before the scrobble event is created
    // from it.
    if (!StringUtils.isNotEmpty(fragment.song.key)) {
      fragment.song.key = fragment.song.buildKey();
    }
    // The event is marked sent in the finally block once the POST has been attempted.
    ScrobbleEvent localScrobbleEvent = new ScrobbleEvent(fragment.song, fragment.song.duration, com.pelvazo.common.twapi.ScrobbleEvent.sourceOf(fragment.song), -1);
    // The scrobble queue is asked first and the media service second, only if it is playing this
    // same song; an id already set on the request always takes priority over both.
    String str = ScrobbleQueue.findTwobbleId(PostFragment.access$2500(fragment), localScrobbleEvent);
    IPelvaZoMPD localMPDInterface = fragment.getMediaService();
    if ((localMPDInterface != null) && (TextUtils.isEmpty(str))) {
      try
      {
        // Reuse the id of the track the player is currently on
        if (fragment.song.equals(localMPDInterface.getCurrentTrack().getSong())) {
          str = localMPDInterface.getTwobbleId();
        }
      }
      catch (RemoteException localRemoteException)
      {
        // A failed remote call leaves the id empty, so the request falls back to sending track
        // details.
        Log.verboseWithThrowable("Caught a remote exception", localRemoteException);
      }
    }
    if ((TextUtils.isEmpty(request.twobbleId)) && (!TextUtils.isEmpty(str))) {
      request.twobbleId = str;
    }
    // This check comes after id resolution, so for a logged-out user the request's twobbleId may
    // already be filled in. No request is sent, and the event is not marked sent.
    if (!getApiConfig().getUser().isLoggedIn())
    {
      localPostShareState.errorMessage = "Invalid user";
      return localPostShareState;
    }
    Log.debug("Twobbling to existing id: " + str);
    com.pelvazo.common.twapi.SecureUrl localSecureUrl = buildDefaultRequest();
    localSecureUrl.addParam("uuid", getApiConfig().getUuid());
    // Each selected provider is sent as its own parameter with the value true.
    for (String str1 : request.providers) {
      localSecureUrl.addParam(str1, "true");
    }
    localSecureUrl.addParam("locale", AndroidUtils.getLocaleTag());
    ArrayList localArrayList = new ArrayList();
    // An image URL adds the feature value: photo for PHOTO, lyric_art for anything else. With no
    // image URL, no feature is sent.
    if (!TextUtils.isEmpty(request.imageUrl))
    {
      localSecureUrl.addParam("image", request.imageUrl);
      if (request.imageFeature == UploadImageTask.UploadImageFeature.PHOTO) {
        localArrayList.add(new BasicNameValuePair("feature", "photo"));
      } else {
        localArrayList.add(new BasicNameValuePair("feature", "lyric_art"));
      }
    }
    if (!TextUtils.isEmpty(request.twobbleId))
    {
      localSecureUrl.addParam("twobble_id", request.twobbleId);
    }
    else
    {
      // No existing id: send the track details so the server can create one
      Calendar localCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      // device_time and e are both whole seconds (millis / 1000, truncated) read from this
      // calendar after its zone offset is set to 0.
      localCalendar.set(Calendar.ZONE_OFFSET, 0);
      long l = localCalendar.getTimeInMillis() / 1000L;
      localArrayList.add(new BasicNameValuePair("device_time", String.valueOf(l)));
      localArrayList.add(PostFragment.access$6100("a", request.song.artist));
      localArrayList.add(PostFragment.access$6100("t", request.song.title));
      // Duration is in milliseconds and is sent as whole seconds, e.g. 215,900 ms becomes 215.
      localArrayList.add(PostFragment.access$6100("l", String.valueOf(request.song.duration / 1000)));
      localArrayList.add(PostFragment.access$6100("p", String.valueOf(request.song.duration / 1000)));
      localArrayList.add(PostFragment.access$6100("u", getApiConfig().getUuid()));
      localArrayList.add(PostFragment.access$6100("d", getApiConfig().getDeviceId()));
      String str4;
      // The source is chosen in this order: shoutcast, then local file, then YouTube, else
      // unknown.
      if (request.song.isShoutcast()) {
        str4 = "shoutcast";
      } else if (Song.isLocalFile(request.song.location)) {
        str4 = "local";
      } else if (Song.isYouTube(request.song.location)) {
        str4 = "youtube";
      } else {
        str4 = "unknown";
      }
      localArrayList.add(PostFragment.access$6100("s", str4));
      localArrayList.add(PostFragment.access$6100("v", "1"));
      localArrayList.add(PostFragment.access$6100("e", String.valueOf(localCalendar.getTimeInMillis() / 1000L)));
    }
    if (!TextUtils.isEmpty(request.comment)) {
      localArrayList.add(PostFragment.access$6100("c", request.comment));
    }
    if (!TextUtils.isEmpty(request.lyricLine))
    {
      localArrayList.add(PostFragment.access$6100("ll", request.lyricLine));
      // The lyric line also becomes the scrobble event's unique id, so the event marked sent
      // carries it.
      localScrobbleEvent.uniqueId = request.lyricLine;
    }
    // The same list is set as extra params before signing and is also sent as the POST body.
    if (!localArrayList.isEmpty()) {
      localSecureUrl.setExtraParams(localArrayList);
    }
    String str2 = localSecureUrl.buildSignedUrl();
    HttpPost localHttpPost = com.pelvazo.common.http.HttpUtils.buildPost(str2, httpClient, localArrayList);
    InputStream localInputStream = null;
    try
    {
      if (responseLog != null)
      {
        responseLog.beginRequest(str2, localArrayList);
        responseLog.markRequestStart();
      }
      // Last cancel check before network I/O.
      if (isCancelled()) {
        return null;
      }
      localInputStream = com.pelvazo.common.http.HttpUtils.postStream(str2, localArrayList, localHttpPost, getApiConfig().getConnectionTimeout());
      if (responseLog != null)
      {
        responseLog.markResponseReceived();
        responseLog.markDownloadStart();
        // The body is read fully into a string so it can be logged, then wrapped again as UTF-8
        // bytes for the parser, because the network stream can be read only once.
        String str5 = com.pelvazo.common.StringUtils.readStream(localInputStream);
        localInputStream = new ByteArrayInputStream(str5.getBytes("utf-8"));
        responseLog.logResponse(str5.getBytes());
        responseLog.markDownloadEnd();
      }
      ShareResponseParser localParser = new ShareResponseParser();
      if (!localParser.parse(localInputStream))
      {
        localPostShareState.errorMessage = "Response parsing error has occured";
        return localPostShareState;
      }
      // The id comes from the parser, else from the fragment, else from the request.
      localPostShareState.twobbleId = localParser.getTwobbleId();
      if (TextUtils.isEmpty(localPostShareState.twobbleId)) {
        localPostShareState.twobbleId = fragment.twobbleId;
      }
      if (TextUtils.isEmpty(localPostShareState.twobbleId)) {
        localPostShareState.twobbleId = request.twobbleId;
      }
      localScrobbleEvent.submitId = localPostShareState.twobbleId;
      // The player gets the id only while it is still on the shared song, and this happens even
      // when the server then reports an error.
      if ((localMPDInterface != null) && (!TextUtils.isEmpty(localPostShareState.twobbleId)) && (fragment.song.equals(localMPDInterface.getCurrentTrack().getSong()))) {
        localMPDInterface.setTwobbleId(localPostShareState.twobbleId);
      }
      String str6 = localParser.getErrorMessage();
      // A server error message ends the call with success still false.
      if (!TextUtils.isEmpty(str6))
      {
        localPostShareState.serverError = str6;
        return localPostShareState;
      }
      if ((localMPDInterface != null) && (localMPDInterface.getCurrentTrack().getSong().equals(fragment.song))) {
        localMPDInterface.setShared(true);
      }
      localPostShareState.success = true;
      Map<String, TwapiTrackInfo> localMap = localParser.getTrackInfos();
      // An empty track-info map is not stored, so the state keeps its default.
      if ((localMap != null) && (!localMap.isEmpty())) {
        localPostShareState.trackInfos = localMap;
      }
      localPostShareState.socialProviders = localParser.getSocialProviders();
      return localPostShareState;
    }
    catch (Exception localException)
    {
      // Any failure while sending or parsing is logged, and the fragment receives a ShareRetry
      // built from this task.
      com.pelvazo.lyricplayer.android.crashreport.ExceptionHandler.logException(localException);
      Log.verboseWithThrowable("An exception has occured during sharing attempt", localException);
      ShareRetry localShareRetry = new ShareRetry(this);
      PostFragment.access$6300(fragment, localShareRetry);
      return null;
    }
    finally
    {
      // Runs on every exit from the try, including cancel, parse error and exception, so the event
      // is marked sent whether or not the share succeeded.
      ScrobbleQueue.markSent(PostFragment.access$2500(fragment), localScrobbleEvent);
      if (localInputStream != null) {
        try
        {
          localInputStream.close();
          // The profiler's closing marks are recorded only when a stream was opened and closed
          // without error.
          if (responseLog != null)
          {
            responseLog.markParseEnd();
            responseLog.endRequest();
          }
        }
        catch (IOException localIOException)
        {
          // failures while closing the response are ignored
        }
      }
    }
  }
  
  @Override
  protected final void onPostExecute(Object paramObject)
  {
    PostShareState localPostShareState = (PostShareState)paramObject;
    if (isCancelled()) {
      return;
    }
    PostFragment.access$6000(fragment, false);
    // When PostFragment.access$6200 returns true for this state and request, no analytics are
    // logged.
    if (PostFragment.access$6200(fragment, localPostShareState, request)) {
      return;
    }
    if (localPostShareState == null) {
      return;
    }
    for (String str : request.providers)
    {
      // An event is logged for a provider only if the reply lists it in neither socialProviders
      // nor trackInfos, and pelvazo is skipped unless it is the only provider. E.g. providers
      // [pelvazo, facebook] with an empty reply log only share_facebook.
      if ((!localPostShareState.socialProviders.contains(str)) && ((localPostShareState.trackInfos == null) || (!localPostShareState.trackInfos.containsKey(str))) && ((!"pelvazo".equals(str)) || (request.providers.size() <= 1)))
      {
        String str1;
        // Event names depend on whether a lyric line was shared; any provider other than pelvazo
        // or Facebook is logged as Twitter.
        if (TextUtils.isEmpty(request.lyricLine))
        {
          if (str.equals("pelvazo")) {
            str1 = "share_pelvazo";
          } else if (str.equals(SocialProvider.FACEBOOK.getValue())) {
            str1 = "share_facebook";
          } else {
            str1 = "share_twitter";
          }
        }
        else if (str.equals("pelvazo")) {
          str1 = "share_lyrics_pelvazo";
        } else if (str.equals(SocialProvider.FACEBOOK.getValue())) {
          str1 = "share_lyrics_facebook";
        } else {
          str1 = "share_lyrics_twitter";
        }
        fragment.logEvent(str1);
        PelvaZoAnalytics localPelvaZoAnalytics = fragment.getAnalytics();
        // Metrics 5 and 3 are always set to 1. Metrics 4, 7 and 1 are set only when a comment, an
        // image URL or a twobble id is present.
        localPelvaZoAnalytics.setCustomMetric(5, 1L);
        localPelvaZoAnalytics.setCustomMetric(3, 1L);
        if (!TextUtils.isEmpty(request.comment)) {
          localPelvaZoAnalytics.setCustomMetric(4, 1L);
        }
        if (!TextUtils.isEmpty(request.imageUrl)) {
          localPelvaZoAnalytics.setCustomMetric(7, 1L);
        }
        if (!TextUtils.isEmpty(localPostShareState.twobbleId)) {
          localPelvaZoAnalytics.setCustomMetric(1, 1L);
        }
      }
    }
  }
  
  @Override
  protected final Object doInBackground(Object... paramArrayOfObject)
  {
    // The cast only works if the task was executed with a PostUploadState array.
    return postShare((PostUploadState[])paramArrayOfObject);
  }
  
  @Override
  protected final void onPreExecute()
  {
    super.onPreExecute();
    // Runs on the UI thread before doInBackground, so httpClient and responseLog are ready before
    // postShare reads them.
    PostFragment.access$6000(fragment, true);
    UserSession2 localUserSession2 = PostFragment.access$2100(fragment).getUserSession();
    httpClient = localUserSession2.getVerifiedConnection();
    if (localUserSession2.isSessionActive()) {
      // The profiler is created only for an active session and starts from its login time.
      responseLog = new com.pelvazo.common.twapi.RequestProfiler(localUserSession2.getProfileLogWriter());
    }
  }
  
  @Override
  protected final void onCancelled()
  {
    super.onCancelled();
    // Makes the same call with false that onPostExecute makes, so cancelling ends in the same
    // fragment state.
    PostFragment.access$6000(fragment, false);
  }
  
  @Override
  protected final String getApiMethod()
  {
    return ApiUrls.gigyaSocializeUrl;
  }
}
