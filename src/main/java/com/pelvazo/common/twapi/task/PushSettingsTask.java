/*
 * Sends a PushSettingsRequest in the background to the push settings API. It returns the
 * ApiStdResult the request gives back, or null if sending threw.
 */
package com.pelvazo.common.twapi.task;

import com.pelvazo.common.Log;
import com.pelvazo.common.twapi.ApiStdResult;
import com.pelvazo.common.twapi.ApiTask;
import com.pelvazo.common.twapi.ApiUrls;
import com.pelvazo.common.twapi.UserSession2;
import com.pelvazo.common.twapi.request.PushSettingsRequest;

public class PushSettingsTask extends ApiTask {

  /*****************************************************************
   *
   * Methods
   *
   *****************************************************************/

  @Override
  protected final Object doInBackground(Object... params) {
    // params must be a PushSettingsRequest array, or the cast fails before sendSettings runs.
    return sendSettings((PushSettingsRequest[]) params);
  }

  public PushSettingsTask(UserSession2 config) {
    super(config);
  }

  @Override
  protected final String getApiMethod() {
    return ApiUrls.pushSettingsUrl;
  }

  private ApiStdResult sendSettings(PushSettingsRequest... params) {
    // Only the first element is sent.
    PushSettingsRequest pushSettings = params[0];

    ApiStdResult rc = null;
    try {
      // The request's own cast to ApiStdResult runs inside this try, so a reply of another type is
      // caught and logged like any send failure.
      rc = pushSettings.executeRequest();
    } catch (Exception e) {
      // The exception is only logged at verbose level. Callers get null both on failure and when
      // send itself returns null.
      Log.verboseTaggedWithThrowable("PelvaZo", "Could not set push settings. ", e);
    }

    return rc;
  }
}
