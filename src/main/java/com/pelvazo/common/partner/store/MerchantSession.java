/*
 * Contract for a store account session: logging in with stored preferences or explicit
 * credentials, matching artist, album and title text or an album id to AlbumInfo and SongInfo,
 * buying songs and albums, and reporting capability flags and resource names. Purchases and
 * repurchases declare both CommunicationException and AuthenticationException. Lookups and
 * authenticate declare only CommunicationException, and authenticate reports a plain refusal
 * through its boolean result.
 */
package com.pelvazo.common.partner.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.pelvazo.common.exception.AuthenticationException;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.model.AlbumInfo;
import com.pelvazo.common.model.SongInfo;

import java.util.Set;

import org.apache.http.HttpResponse;

public interface MerchantSession {
    public boolean loginWithEmail();
    /**
     * Declared to throw UnsupportedOperationException, so callers must be ready for a session that
     * cannot build an external Intent.
     */
    public Intent getExternalIntent(String mime, String artist, String title) throws UnsupportedOperationException;
    public AlbumPurchaseInfo purchaseAlbum(AlbumInfo albInfo) throws CommunicationException, AuthenticationException;
    public SongInfo getSongMatch(String artist, String album, String title) throws CommunicationException;
    public View getAccountCreationView(Context context);
    public Drawable getBrandLogoDrawable();
    public SongPurchaseInfo repurchaseSong(String songId) throws CommunicationException, AuthenticationException;
    public SongPurchaseInfo purchaseSong(SongInfo songInfo) throws CommunicationException, AuthenticationException;
    /**
     * Receives the raw HttpResponse, so the session decides from that response alone whether a
     * song must be bought again.
     */
    public boolean needsRepurchase(HttpResponse resp);
    public boolean authenticate(Context context, String username, String password, boolean force) throws CommunicationException;
    public boolean isAuthenticated();
    public AlbumInfo getAlbumMatch(String artist, String album) throws CommunicationException;
    public AlbumInfo getAlbumIdMatch(String albumId) throws CommunicationException;
    public boolean wifiDownloadOnly();
    public String getEulaTitleResName();
    public String getEulaMessageResName();
    public boolean authenticateFromPrefs(Context ctx) throws CommunicationException, AuthenticationException;
    public boolean supportsRepurchase();
    public boolean requiresPreemptiveAuth();
    public Set<Integer> getAcceptedDownloadCodes();
    public boolean isExternalStore();
}
