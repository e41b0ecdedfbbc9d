/*
 * Binder interface of the PelvaZoMPD playback service, in the form the Android aidl tool gives it:
 * Stub is the service side (PelvaZoMPD.Binder extends it) and Proxy the client side, so the service
 * also answers clients in another process. Parcelable arguments are written behind a presence flag,
 * the repeat mode as a serialized enum, the listener as its binder.
 */
package com.pelvazo.lyricplayer.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.media.PlayerRepeatMode;
import com.pelvazo.common.model.ShoutCastStation;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.SongsPlayQueueInfo;

/**
 * Stub and Proxy, nested below, must agree on codes, argument order and encodings. Changing a
 * method therefore means editing its case in onTransact, its Proxy method and its declaration at
 * the end.
 */
public interface IPelvaZoMPD extends IInterface
{
	public abstract static class Stub extends Binder implements IPelvaZoMPD
	{
		/**
		 * Proxy writes this token first in every call, and enforceInterface checks it before Stub
		 * reads any argument. It is also the answer to INTERFACE_TRANSACTION.
		 */
		private static final String DESCRIPTOR = "com.pelvazo.lyricplayer.android.service.IPelvaZoMPD";

		/**
		 * The codes rise by one from FIRST_CALL_TRANSACTION. onTransact claims every code from
		 * this one up to TRANSACTION_startPlayingLastFM, so a new method needs the next number and
		 * a wider range check.
		 */
		static final int TRANSACTION_startPlayingShoutCast = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_addCurrentStationFavorites = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_startPlayingSongs = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_startPlayingSongsAtTimeIndex = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_addAlbumToQueue = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_addArtistToQueue = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_addPlaylistToQueue = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_addSongIdsToQueue = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_addSongsToQueue = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_moveSongTo = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_deleteFromQueue = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_deleteFromQueueByPosition = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_getSongsPlayQueueInfo = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_playPosition = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_addStatusChangedListener = IBinder.FIRST_CALL_TRANSACTION + 14;
		static final int TRANSACTION_removeStatusChangedListener = IBinder.FIRST_CALL_TRANSACTION + 15;
		static final int TRANSACTION_pauseIfPlaying = IBinder.FIRST_CALL_TRANSACTION + 16;
		static final int TRANSACTION_getMPDStatus = IBinder.FIRST_CALL_TRANSACTION + 17;
		static final int TRANSACTION_seek = IBinder.FIRST_CALL_TRANSACTION + 18;
		static final int TRANSACTION_skipBack = IBinder.FIRST_CALL_TRANSACTION + 19;
		static final int TRANSACTION_skipForward = IBinder.FIRST_CALL_TRANSACTION + 20;
		static final int TRANSACTION_startPlayingSongIds = IBinder.FIRST_CALL_TRANSACTION + 21;
		static final int TRANSACTION_startPlaying = IBinder.FIRST_CALL_TRANSACTION + 22;
		static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 23;
		static final int TRANSACTION_stopExit = IBinder.FIRST_CALL_TRANSACTION + 24;
		static final int TRANSACTION_togglePause = IBinder.FIRST_CALL_TRANSACTION + 25;
		static final int TRANSACTION_getCurrentPosition = IBinder.FIRST_CALL_TRANSACTION + 26;
		static final int TRANSACTION_getBufferingPercentage = IBinder.FIRST_CALL_TRANSACTION + 27;
		static final int TRANSACTION_getDuration = IBinder.FIRST_CALL_TRANSACTION + 28;
		static final int TRANSACTION_setShuffle = IBinder.FIRST_CALL_TRANSACTION + 29;
		static final int TRANSACTION_pausePlaybackInitially = IBinder.FIRST_CALL_TRANSACTION + 30;
		static final int TRANSACTION_updateSongInfo = IBinder.FIRST_CALL_TRANSACTION + 31;
		static final int TRANSACTION_getShuffle = IBinder.FIRST_CALL_TRANSACTION + 32;
		static final int TRANSACTION_setRepeatMode = IBinder.FIRST_CALL_TRANSACTION + 33;
		static final int TRANSACTION_getRepeatMode = IBinder.FIRST_CALL_TRANSACTION + 34;
		static final int TRANSACTION_setLiked = IBinder.FIRST_CALL_TRANSACTION + 35;
		static final int TRANSACTION_isLiked = IBinder.FIRST_CALL_TRANSACTION + 36;
		static final int TRANSACTION_getTwobbleId = IBinder.FIRST_CALL_TRANSACTION + 37;
		static final int TRANSACTION_setTwobbleId = IBinder.FIRST_CALL_TRANSACTION + 38;
		static final int TRANSACTION_sendScrobble = IBinder.FIRST_CALL_TRANSACTION + 39;
		static final int TRANSACTION_getNumberOfEqualizerBands = IBinder.FIRST_CALL_TRANSACTION + 40;
		static final int TRANSACTION_getEqualizerRange = IBinder.FIRST_CALL_TRANSACTION + 41;
		static final int TRANSACTION_setEqualizerLevel = IBinder.FIRST_CALL_TRANSACTION + 42;
		static final int TRANSACTION_setEqualizerEnabled = IBinder.FIRST_CALL_TRANSACTION + 43;
		static final int TRANSACTION_getEqualizerLevel = IBinder.FIRST_CALL_TRANSACTION + 44;
		static final int TRANSACTION_hasEqualizer = IBinder.FIRST_CALL_TRANSACTION + 45;
		static final int TRANSACTION_overrideApiUrls = IBinder.FIRST_CALL_TRANSACTION + 46;
		/**
		 * The highest code. The range check in onTransact ends here.
		 */
		static final int TRANSACTION_startPlayingLastFM = IBinder.FIRST_CALL_TRANSACTION + 47;

		public Stub()
		{
			// Lets queryLocalInterface return this object, which asInterface then hands to callers
			// in the same process without any marshalling.
			attachInterface(this, DESCRIPTOR);
		}

		/** The local object when the service runs in this process, else a Proxy over the binder. */
		public static IPelvaZoMPD asInterface(IBinder obj)
		{
			// A null binder gives a null interface, not a Proxy.
			if (obj == null)
				return null;
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IPelvaZoMPD)
				return (IPelvaZoMPD) local;
			// Each call wraps the binder in a new Proxy object.
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		/**
		 * Encodes a nullable Parcelable as int 1 followed by the object's fields, or as int 0
		 * alone. Proxy uses it for the station, song and status arguments, and Stub uses it for
		 * the queue info and status replies. Readers check the int and call CREATOR only when it
		 * is non-zero.
		 */
		static void writeParcelable(Parcel parcel, Parcelable value)
		{
			if (value != null) {
				parcel.writeInt(1);
				// Written with flags 0, both for arguments and for replies.
				value.writeToParcel(parcel, 0);
			} else {
				parcel.writeInt(0);
			}
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			// Answered before enforceInterface, because this system transaction carries no token.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Codes outside this interface go to Binder, which handles the system codes and
			// returns false for the rest.
			if (code < TRANSACTION_startPlayingShoutCast || code > TRANSACTION_startPlayingLastFM)
				return super.onTransact(code, data, reply, flags);
			// Checked once for every code in range. A caller with another descriptor gets a
			// SecurityException and no method runs.
			data.enforceInterface(DESCRIPTOR);
			switch (code)
			{
				case TRANSACTION_startPlayingShoutCast: {
					// Reads the presence flag written by writeParcelable. A 0 gives a null
					// station.
					ShoutCastStation station = data.readInt() != 0 ? ShoutCastStation.CREATOR.createFromParcel(data) : null;
					this.startPlayingShoutCast(station);
					reply.writeNoException();
					break;
				}
				case TRANSACTION_addCurrentStationFavorites: {
					this.addCurrentStationFavorites();
					reply.writeNoException();
					break;
				}
				case TRANSACTION_startPlayingSongs: {
					// createTypedArray reads the length that writeTypedArray wrote, with -1 giving
					// null, then reads each Song behind its own presence flag.
					Song[] songs = data.createTypedArray(Song.CREATOR);
					int position = data.readInt();
					this.startPlayingSongs(songs, position);
					reply.writeNoException();
					break;
				}
				case TRANSACTION_startPlayingSongsAtTimeIndex: {
					Song[] songs = data.createTypedArray(Song.CREATOR);
					int position = data.readInt();
					// Arguments are read in the order Proxy writes them: songs, then position,
					// then seekTo.
					int seekTo = data.readInt();
					this.startPlayingSongsAtTimeIndex(songs, position, seekTo);
					reply.writeNoException();
					break;
				}
				case TRANSACTION_addAlbumToQueue: {
					int albumId = data.readInt();
					int modo = data.readInt();
					// The boolean goes back as an int after writeNoException, matching
					// readException followed by readInt in Proxy.
					boolean result = this.addAlbumToQueue(albumId, modo);
					reply.writeNoException();
					reply.writeInt(result ? 1 : 0);
					break;
				}
				case TRANSACTION_addArtistToQueue: {
					int artistId = data.readInt();
					int modo = data.readInt();
					boolean result = this.addArtistToQueue(artistId, modo);
					reply.writeNoException();
					reply.writeInt(result ? 1 : 0);
					break;
				}
				case TRANSACTION_addPlaylistToQueue: {
					int playlistId = data.readInt();
					int modo = data.readInt();
					boolean result = this.addPlaylistToQueue(playlistId, modo);
					reply.writeNoException();
					reply.writeInt(result ? 1 : 0);
					break;
				}
				case TRANSACTION_addSongIdsToQueue: {
					// createIntArray reads a length and then that many ints. A null array from
					// Proxy arrives here as null.
					int[] songIds = data.createIntArray();
					int modo = data.readInt();
					boolean result = this.addSongIdsToQueue(songIds, modo);
					reply.writeNoException();
					reply.writeInt(result ? 1 : 0);
					break;
				}
				case TRANSACTION_addSongsToQueue: {
					Song[] songs = data.createTypedArray(Song.CREATOR);
					int modo = data.readInt();
					boolean result = this.addSongsToQueue(songs, modo);
					reply.writeNoException();
					reply.writeInt(result ? 1 : 0);
					break;
				}
				case TRANSACTION_moveSongTo: {
					int oldPos = data.readInt();
					int newPos = data.readInt();
					this.moveSongTo(oldPos, newPos);
					reply.writeNoException();
					break;
				}
				case TRANSACTION_deleteFromQueue: {
					int[] songs = data.createIntArray();
					this.deleteFromQueue(songs);
					reply.writeNoException();
					break;
				}
				case TRANSACTION_deleteFromQueueByPosition: {
					int pos = data.readInt();
					this.deleteFromQueueByPosition(pos);
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getSongsPlayQueueInfo: {
					SongsPlayQueueInfo result = this.getSongsPlayQueueInfo();
					reply.writeNoException();
					// The queue info goes back behind a presence flag, so a null answer reaches
					// the caller as null.
					writeParcelable(reply, result);
					break;
				}
				case TRANSACTION_playPosition: {
					int position = data.readInt();
					this.playPosition(position);
					reply.writeNoException();
					break;
				}
				case TRANSACTION_addStatusChangedListener: {
					// The listener arrives as a binder and is wrapped again by
					// IStatusChangedListener.Stub.asInterface before the service sees it.
					IStatusChangedListener listener = IStatusChangedListener.Stub.asInterface(data.readStrongBinder());
					this.addStatusChangedListener(listener);
					reply.writeNoException();
					break;
				}
				case TRANSACTION_removeStatusChangedListener: {
					IStatusChangedListener listener = IStatusChangedListener.Stub.asInterface(data.readStrongBinder());
					this.removeStatusChangedListener(listener);
					reply.writeNoException();
					break;
				}
				case TRANSACTION_pauseIfPlaying: {
					this.pauseIfPlaying();
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getMPDStatus: {
					MPDStatus result = this.getMPDStatus();
					reply.writeNoException();
					writeParcelable(reply, result);
					break;
				}
				case TRANSACTION_seek: {
					int pos = data.readInt();
					this.seek(pos);
					reply.writeNoException();
					break;
				}
				case TRANSACTION_skipBack: {
					this.skipBack();
					reply.writeNoException();
					break;
				}
				case TRANSACTION_skipForward: {
					this.skipForward();
					reply.writeNoException();
					break;
				}
				case TRANSACTION_startPlayingSongIds: {
					int[] songIds = data.createIntArray();
					int pos = data.readInt();
					this.startPlayingSongIds(songIds, pos);
					reply.writeNoException();
					break;
				}
				case TRANSACTION_startPlaying: {
					int artistId = data.readInt();
					int albumId = data.readInt();
					int playlist = data.readInt();
					// Booleans are ints here, and any non-zero value counts as true.
					boolean random = data.readInt() != 0;
					// The only string argument of this call. readString keeps a null sent by
					// Proxy.
					String filter = data.readString();
					int position = data.readInt();
					int songId = data.readInt();
					// Seven values, read in the order of the Proxy's writes: artistId, albumId,
					// playlist, random, filter, position, songId.
					boolean result = this.startPlaying(artistId, albumId, playlist, random, filter, position, songId);
					reply.writeNoException();
					reply.writeInt(result ? 1 : 0);
					break;
				}
				case TRANSACTION_stop: {
					this.stop();
					reply.writeNoException();
					break;
				}
				case TRANSACTION_stopExit: {
					this.stopExit();
					reply.writeNoException();
					break;
				}
				case TRANSACTION_togglePause: {
					this.togglePause();
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getCurrentPosition: {
					int result = this.getCurrentPosition();
					reply.writeNoException();
					// Int results follow writeNoException, so the Proxy can read the exception
					// marker first and the value second.
					reply.writeInt(result);
					break;
				}
				case TRANSACTION_getBufferingPercentage: {
					int result = this.getBufferingPercentage();
					reply.writeNoException();
					reply.writeInt(result);
					break;
				}
				case TRANSACTION_getDuration: {
					int result = this.getDuration();
					reply.writeNoException();
					reply.writeInt(result);
					break;
				}
				case TRANSACTION_setShuffle: {
					boolean mode = data.readInt() != 0;
					this.setShuffle(mode);
					reply.writeNoException();
					break;
				}
				case TRANSACTION_pausePlaybackInitially: {
					this.pausePlaybackInitially();
					reply.writeNoException();
					break;
				}
				case TRANSACTION_updateSongInfo: {
					Song song = data.readInt() != 0 ? Song.CREATOR.createFromParcel(data) : null;
					this.updateSongInfo(song);
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getShuffle: {
					boolean result = this.getShuffle();
					reply.writeNoException();
					reply.writeInt(result ? 1 : 0);
					break;
				}
				case TRANSACTION_setRepeatMode: {
					// The repeat mode comes through Java serialization, so both processes need the
					// same PlayerRepeatMode class. A null mode stays null.
					PlayerRepeatMode repeatMode = (PlayerRepeatMode) data.readSerializable();
					this.setRepeatMode(repeatMode);
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getRepeatMode: {
					PlayerRepeatMode result = this.getRepeatMode();
					reply.writeNoException();
					// Written with writeSerializable. Proxy reads it with readSerializable and
					// casts it back.
					reply.writeSerializable(result);
					break;
				}
				case TRANSACTION_setLiked: {
					boolean isLiked = data.readInt() != 0;
					this.setLiked(isLiked);
					reply.writeNoException();
					break;
				}
				case TRANSACTION_isLiked: {
					boolean result = this.isLiked();
					reply.writeNoException();
					reply.writeInt(result ? 1 : 0);
					break;
				}
				case TRANSACTION_getTwobbleId: {
					String result = this.getTwobbleId();
					reply.writeNoException();
					reply.writeString(result);
					break;
				}
				case TRANSACTION_setTwobbleId: {
					String id = data.readString();
					this.setTwobbleId(id);
					reply.writeNoException();
					break;
				}
				case TRANSACTION_sendScrobble: {
					// Uses the same presence flag as the other nullable Parcelables. A 0 gives a
					// null status.
					MPDStatus status = data.readInt() != 0 ? MPDStatus.CREATOR.createFromParcel(data) : null;
					this.sendScrobble(status);
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getNumberOfEqualizerBands: {
					int result = this.getNumberOfEqualizerBands();
					reply.writeNoException();
					reply.writeInt(result);
					break;
				}
				case TRANSACTION_getEqualizerRange: {
					int[] result = this.getEqualizerRange();
					reply.writeNoException();
					// The array may be null; writeIntArray marks null with a length of -1.
					reply.writeIntArray(result);
					break;
				}
				case TRANSACTION_setEqualizerLevel: {
					int band = data.readInt();
					int gain = data.readInt();
					this.setEqualizerLevel(band, gain);
					reply.writeNoException();
					break;
				}
				case TRANSACTION_setEqualizerEnabled: {
					boolean enabled = data.readInt() != 0;
					this.setEqualizerEnabled(enabled);
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getEqualizerLevel: {
					int band = data.readInt();
					int result = this.getEqualizerLevel(band);
					reply.writeNoException();
					reply.writeInt(result);
					break;
				}
				case TRANSACTION_hasEqualizer: {
					boolean result = this.hasEqualizer();
					reply.writeNoException();
					reply.writeInt(result ? 1 : 0);
					break;
				}
				case TRANSACTION_overrideApiUrls: {
					String prefix = data.readString();
					this.overrideApiUrls(prefix);
					reply.writeNoException();
					break;
				}
				case TRANSACTION_startPlayingLastFM: {
					String url = data.readString();
					this.startPlayingLastFM(url);
					reply.writeNoException();
					break;
				}
			}
			// Every code that passed the range check matches one of the cases above, so the
			// transaction is reported as handled.
			return true;
		}

		private static class Proxy implements IPelvaZoMPD
		{
			/**
			 * The service's binder, target of every transact in this class.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote)
			{
				mRemote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				return mRemote;
			}

			/**
			 * Not a member of IPelvaZoMPD. It gives the same token that every call writes.
			 */
			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			@Override
			public void startPlayingShoutCast(ShoutCastStation station) throws RemoteException
			{
				// Each call takes two pooled parcels: data carries the token and the arguments,
				// reply the exception marker and any result.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A null station travels as a lone 0 and reaches the service as null.
					writeParcelable(data, station);
					// Flag 0 makes this a two-way call: the thread waits until the service has run
					// the method and filled the reply.
					mRemote.transact(TRANSACTION_startPlayingShoutCast, data, reply, 0);
					// Rethrows an exception that the service wrote in place of the
					// writeNoException marker. Otherwise it only moves past the marker.
					reply.readException();
				} finally {
					// Recycled in finally, so both parcels return to the pool even when transact
					// or readException throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void addCurrentStationFavorites() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_addCurrentStationFavorites, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void startPlayingSongs(Song[] songs, int position) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// writeTypedArray writes the length, or -1 for null, then each Song behind a
					// presence flag with flags 0, as createTypedArray on the service side expects.
					data.writeTypedArray(songs, 0);
					data.writeInt(position);
					mRemote.transact(TRANSACTION_startPlayingSongs, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void startPlayingSongsAtTimeIndex(Song[] songs, int position, int seekTo) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeTypedArray(songs, 0);
					data.writeInt(position);
					// seekTo goes last, after position, the order the Stub reads them.
					data.writeInt(seekTo);
					mRemote.transact(TRANSACTION_startPlayingSongsAtTimeIndex, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean addAlbumToQueue(int albumId, int modo) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(albumId);
					data.writeInt(modo);
					mRemote.transact(TRANSACTION_addAlbumToQueue, data, reply, 0);
					reply.readException();
					// Read inside try, because the reply is recycled in finally and cannot be read
					// afterwards.
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean addArtistToQueue(int artistId, int modo) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(artistId);
					data.writeInt(modo);
					mRemote.transact(TRANSACTION_addArtistToQueue, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean addPlaylistToQueue(int playlistId, int modo) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(playlistId);
					data.writeInt(modo);
					mRemote.transact(TRANSACTION_addPlaylistToQueue, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean addSongIdsToQueue(int[] songIds, int modo) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A null id array is sent as length -1 and arrives as null.
					data.writeIntArray(songIds);
					data.writeInt(modo);
					mRemote.transact(TRANSACTION_addSongIdsToQueue, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean addSongsToQueue(Song[] songs, int modo) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeTypedArray(songs, 0);
					data.writeInt(modo);
					mRemote.transact(TRANSACTION_addSongsToQueue, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void moveSongTo(int oldPos, int newPos) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(oldPos);
					data.writeInt(newPos);
					// oldPos is written before newPos, the order the Stub reads them.
					mRemote.transact(TRANSACTION_moveSongTo, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void deleteFromQueue(int[] songs) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeIntArray(songs);
					mRemote.transact(TRANSACTION_deleteFromQueue, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void deleteFromQueueByPosition(int pos) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(pos);
					mRemote.transact(TRANSACTION_deleteFromQueueByPosition, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public SongsPlayQueueInfo getSongsPlayQueueInfo() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getSongsPlayQueueInfo, data, reply, 0);
					reply.readException();
					// Mirrors writeParcelable on the service side: a 0 means the service returned
					// null.
					return reply.readInt() != 0 ? SongsPlayQueueInfo.CREATOR.createFromParcel(reply) : null;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void playPosition(int position) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(position);
					mRemote.transact(TRANSACTION_playPosition, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void addStatusChangedListener(IStatusChangedListener listener) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Only the listener's binder crosses the process boundary. A null listener is
					// sent as a null binder.
					data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					mRemote.transact(TRANSACTION_addStatusChangedListener, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void removeStatusChangedListener(IStatusChangedListener listener) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Sends the listener's binder exactly as addStatusChangedListener does.
					data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					mRemote.transact(TRANSACTION_removeStatusChangedListener, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void pauseIfPlaying() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_pauseIfPlaying, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public MPDStatus getMPDStatus() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getMPDStatus, data, reply, 0);
					reply.readException();
					// Returns null when the service returned no status, as marked by the 0 flag.
					return reply.readInt() != 0 ? MPDStatus.CREATOR.createFromParcel(reply) : null;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void seek(int pos) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(pos);
					mRemote.transact(TRANSACTION_seek, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void skipBack() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_skipBack, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void skipForward() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_skipForward, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void startPlayingSongIds(int[] songIds, int pos) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeIntArray(songIds);
					data.writeInt(pos);
					mRemote.transact(TRANSACTION_startPlayingSongIds, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean startPlaying(int artistId, int albumId, int playlist, boolean random, String filter, int position, int songId) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(artistId);
					data.writeInt(albumId);
					data.writeInt(playlist);
					// random becomes 1 or 0.
					data.writeInt(random ? 1 : 0);
					// A null filter stays null, since writeString and readString keep null.
					data.writeString(filter);
					data.writeInt(position);
					data.writeInt(songId);
					mRemote.transact(TRANSACTION_startPlaying, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void stop() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_stop, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void stopExit() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_stopExit, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void togglePause() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_togglePause, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int getCurrentPosition() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getCurrentPosition, data, reply, 0);
					reply.readException();
					// Runs only after readException. If the service threw, the exception is raised
					// instead and this read never happens.
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int getBufferingPercentage() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getBufferingPercentage, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int getDuration() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getDuration, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setShuffle(boolean mode) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The shuffle flag travels as 1 or 0.
					data.writeInt(mode ? 1 : 0);
					mRemote.transact(TRANSACTION_setShuffle, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void pausePlaybackInitially() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_pausePlaybackInitially, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void updateSongInfo(Song song) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A null song is sent as a lone 0 and reaches updateSongInfo as null.
					writeParcelable(data, song);
					mRemote.transact(TRANSACTION_updateSongInfo, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean getShuffle() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getShuffle, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setRepeatMode(PlayerRepeatMode repeatMode) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Java serialization of the enum. A null mode is written too, and
					// readSerializable returns it on the service side as null.
					data.writeSerializable(repeatMode);
					mRemote.transact(TRANSACTION_setRepeatMode, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public PlayerRepeatMode getRepeatMode() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getRepeatMode, data, reply, 0);
					reply.readException();
					// The cast is needed because readSerializable returns a plain Serializable.
					return (PlayerRepeatMode) reply.readSerializable();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setLiked(boolean isLiked) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(isLiked ? 1 : 0);
					mRemote.transact(TRANSACTION_setLiked, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean isLiked() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_isLiked, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public String getTwobbleId() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getTwobbleId, data, reply, 0);
					reply.readException();
					// The id may come back null, since writeString and readString keep null.
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setTwobbleId(String id) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);
					mRemote.transact(TRANSACTION_setTwobbleId, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void sendScrobble(MPDStatus status) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The status goes as a nullable Parcelable behind its presence flag.
					writeParcelable(data, status);
					mRemote.transact(TRANSACTION_sendScrobble, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int getNumberOfEqualizerBands() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getNumberOfEqualizerBands, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int[] getEqualizerRange() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getEqualizerRange, data, reply, 0);
					reply.readException();
					// Returns null when the service sent a null range.
					return reply.createIntArray();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setEqualizerLevel(int band, int gain) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// band is written before gain, the order the Stub reads them.
					data.writeInt(band);
					data.writeInt(gain);
					mRemote.transact(TRANSACTION_setEqualizerLevel, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setEqualizerEnabled(boolean enabled) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(enabled ? 1 : 0);
					mRemote.transact(TRANSACTION_setEqualizerEnabled, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int getEqualizerLevel(int band) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(band);
					mRemote.transact(TRANSACTION_getEqualizerLevel, data, reply, 0);
					reply.readException();
					// The level comes back as a single int read after the exception marker.
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean hasEqualizer() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_hasEqualizer, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void overrideApiUrls(String prefix) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The prefix goes as a string, and null is kept.
					data.writeString(prefix);
					mRemote.transact(TRANSACTION_overrideApiUrls, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void startPlayingLastFM(String url) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The URL goes as a string, and null is kept.
					data.writeString(url);
					mRemote.transact(TRANSACTION_startPlayingLastFM, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

		}
	}

	/**
	 * Through Proxy, each of these blocks the caller until the service returns, and throws
	 * RemoteException when the transaction fails. In the service's own process, asInterface
	 * returns the Stub, so the call runs directly.
	 */
	public void startPlayingShoutCast(ShoutCastStation station) throws RemoteException;
	public void addCurrentStationFavorites() throws RemoteException;
	/**
	 * position travels as an int next to the songs. Proxy and Stub pass it through unchanged.
	 */
	public void startPlayingSongs(Song[] songs, int position) throws RemoteException;
	public void startPlayingSongsAtTimeIndex(Song[] songs, int position, int seekTo) throws RemoteException;
	/**
	 * The boolean comes from the service's implementation. modo is passed through as an int.
	 */
	public boolean addAlbumToQueue(int albumId, int modo) throws RemoteException;
	public boolean addArtistToQueue(int artistId, int modo) throws RemoteException;
	public boolean addPlaylistToQueue(int playlistId, int modo) throws RemoteException;
	public boolean addSongIdsToQueue(int[] songIds, int modo) throws RemoteException;
	public boolean addSongsToQueue(Song[] songs, int modo) throws RemoteException;
	public void moveSongTo(int oldPos, int newPos) throws RemoteException;
	public void deleteFromQueue(int[] songs) throws RemoteException;
	public void deleteFromQueueByPosition(int pos) throws RemoteException;
	/**
	 * May return null; the reply marks that case with a 0 flag.
	 */
	public SongsPlayQueueInfo getSongsPlayQueueInfo() throws RemoteException;
	public void playPosition(int position) throws RemoteException;
	/**
	 * Only the listener's asBinder result is sent, so the listener must be backed by a binder.
	 */
	public void addStatusChangedListener(IStatusChangedListener listener) throws RemoteException;
	public void removeStatusChangedListener(IStatusChangedListener listener) throws RemoteException;
	public void pauseIfPlaying() throws RemoteException;
	public MPDStatus getMPDStatus() throws RemoteException;
	public void seek(int pos) throws RemoteException;
	public void skipBack() throws RemoteException;
	public void skipForward() throws RemoteException;
	public void startPlayingSongIds(int[] songIds, int pos) throws RemoteException;
	/**
	 * Seven parameters, marshalled in declaration order. random travels as an int, and filter as a
	 * string that may be null.
	 */
	public boolean startPlaying(int artistId, int albumId, int playlist, boolean random, String filter, int position, int songId) throws RemoteException;
	public void stop() throws RemoteException;
	public void stopExit() throws RemoteException;
	public void togglePause() throws RemoteException;
	public int getCurrentPosition() throws RemoteException;
	public int getBufferingPercentage() throws RemoteException;
	public int getDuration() throws RemoteException;
	public void setShuffle(boolean mode) throws RemoteException;
	public void pausePlaybackInitially() throws RemoteException;
	public void updateSongInfo(Song song) throws RemoteException;
	public boolean getShuffle() throws RemoteException;
	/**
	 * Passed to writeSerializable, so PlayerRepeatMode must stay Serializable.
	 */
	public void setRepeatMode(PlayerRepeatMode repeatMode) throws RemoteException;
	public PlayerRepeatMode getRepeatMode() throws RemoteException;
	public void setLiked(boolean isLiked) throws RemoteException;
	public boolean isLiked() throws RemoteException;
	public String getTwobbleId() throws RemoteException;
	public void setTwobbleId(String id) throws RemoteException;
	public void sendScrobble(MPDStatus status) throws RemoteException;
	public int getNumberOfEqualizerBands() throws RemoteException;
	/**
	 * Returns an int array, which may be null.
	 */
	public int[] getEqualizerRange() throws RemoteException;
	public void setEqualizerLevel(int band, int gain) throws RemoteException;
	public void setEqualizerEnabled(boolean enabled) throws RemoteException;
	public int getEqualizerLevel(int band) throws RemoteException;
	public boolean hasEqualizer() throws RemoteException;
	/**
	 * The prefix string is passed through unchanged and may be null.
	 */
	public void overrideApiUrls(String prefix) throws RemoteException;
	// startPlayingLastFM: AbsMainActivity.startPlayingLastFM plays a Last.fm station by its URL
	public void startPlayingLastFM(String url) throws RemoteException;
}
