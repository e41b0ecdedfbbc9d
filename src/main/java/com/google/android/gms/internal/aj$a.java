/*
 * Receives the service's raw reply for one aj request, first revoking any uri grant that request
 * made. It then turns the reply into a ConnectionResult and passes a listener-calling wrapper to
 * aB.a.
 */
package com.google.android.gms.internal;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.panorama.PanoramaClient$OnPanoramaInfoLoadedListener;
import com.google.android.gms.panorama.PanoramaClient$a;

final class aj$a extends d$a {
  private final PanoramaClient$OnPanoramaInfoLoadedListener az;
  final aj aB;
  private final PanoramaClient$a ay;
  private final Uri aA;

  public aj$a(aj paramClient, PanoramaClient$OnPanoramaInfoLoadedListener paramOnPanoramaInfoLoadedListener, Uri paramUri) {
    this.ay = null;
    aB = paramClient;
    this.az = paramOnPanoramaInfoLoadedListener;
    this.aA = paramUri;
  }

  @Override
  public final void a(int statusCode, Bundle bundle, int type, Intent resultIntent) {
    // Undo the uri permission granted before the request
    if (this.aA != null)
      this.aB.getContext().revokeUriPermission(this.aA, 1);
    PendingIntent localPendingIntent = null;
    // A null bundle, or one with no pendingIntent entry, gives a ConnectionResult with a null
    // PendingIntent.
    if (bundle != null)
      localPendingIntent = (PendingIntent)bundle.getParcelable("pendingIntent");
    ConnectionResult connectionResult = new ConnectionResult(statusCode, localPendingIntent);
    if (this.ay != null) {
      aB.a(new aj$b(this.aB, this.ay, connectionResult, type, resultIntent));
      return;
    }
    // The type value is dropped on this path, since aj$c carries only the result and the intent.
    aB.a(new aj$c(this.aB, this.az, connectionResult, resultIntent));
  }
}
