/*
 * Binder interface through which changes to lyric download jobs reach a listener: one job's new
 * state, a list of job states, a new job count, or a cancelled job id. Proxy writes each call into
 * a parcel and sends it as a one-way transaction. Stub reads the same fields back in the same
 * order and calls the matching method. Transaction codes tie each Proxy method to its Stub case,
 * so both sides must use the same numbering.
 */
package com.pelvazo.lyricplayer.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.pelvazo.lyricplayer.android.common.model.DownloadJob;

import java.util.List;

/**
 * Listener interface for changes of lyric download jobs.
 */
public interface IDownloadStateChangeListener extends IInterface {

   abstract class Stub extends Binder implements IDownloadStateChangeListener {
      private static final String DESCRIPTOR = "com.pelvazo.lyricplayer.android.service.IDownloadStateChangeListener";

      /** Construct the stub and attach it to the interface. */
      public Stub()
      {
         // Attaching under DESCRIPTOR lets asInterface return this object itself to callers in the
         // same process.
         this.attachInterface(this, DESCRIPTOR);
      }

      /**
       * Cast an IBinder object into an IDownloadStateChangeListener interface, generating
       * a proxy if needed.
       */
      public static IDownloadStateChangeListener asInterface(IBinder obj)
      {
         if ((obj==null)) {
            return null;
         }
         IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
         // A local object is used as it is; a remote binder is wrapped in a Proxy that parcels
         // every call.
         if (((iin!=null)&&(iin instanceof IDownloadStateChangeListener))) {
            return ((IDownloadStateChangeListener)iin);
         }
         return new IDownloadStateChangeListener.Stub.Proxy(obj);
      }

      public IBinder asBinder()
      {
         return this;
      }

      @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
      {
         switch (code)
         {
         case INTERFACE_TRANSACTION: {
            reply.writeString(DESCRIPTOR);
            return true;
         }
         case TRANSACTION_stateChanged: {
            // Rejects parcels whose leading interface token is not DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            DownloadJob _arg0;
            // A leading int of zero marks a null job; any other value means a DownloadJob follows.
            if ((0!=data.readInt())) {
               _arg0 = com.pelvazo.lyricplayer.android.common.model.DownloadJob.CREATOR.createFromParcel(data);
            }
            else {
               _arg0 = null;
            }
            this.stateChanged(_arg0);
            // No reply is written, because the proxy sends these calls one-way with no reply
            // parcel.
            return true;
         }
         case TRANSACTION_statesChanged: {
            data.enforceInterface(DESCRIPTOR);
            List<DownloadJob> _arg0;
            // Pairs with writeTypedList on the proxy side; a null list written there comes back as
            // null here.
            _arg0 = data.createTypedArrayList(com.pelvazo.lyricplayer.android.common.model.DownloadJob.CREATOR);
            this.statesChanged(_arg0);
            return true;
         }
         case TRANSACTION_countChanged: {
            data.enforceInterface(DESCRIPTOR);
            int _arg0;
            _arg0 = data.readInt();
            this.countChanged(_arg0);
            return true;
         }
         case TRANSACTION_jobCancelled: {
            data.enforceInterface(DESCRIPTOR);
            int _arg0;
            _arg0 = data.readInt();
            this.jobCancelled(_arg0);
            return true;
         }
         }
         return super.onTransact(code, data, reply, flags);
      }

      private static class Proxy implements IDownloadStateChangeListener
      {
         private IBinder mRemote;
         Proxy(IBinder remote)
         {
            mRemote = remote;
         }
         public IBinder asBinder()
         {
            return mRemote;
         }
         public String getInterfaceDescriptor()
         {
            return DESCRIPTOR;
         }
         /**
          * Called when the state of a job has changed
          */
         public void stateChanged(DownloadJob job) throws RemoteException
         {
            Parcel _data = Parcel.obtain();
            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               // The 1 or 0 marker lets the stub tell a null job from a parcelled one.
               if ((job!=null)) {
                  _data.writeInt(1);
                  job.writeToParcel(_data, 0);
               }
               else {
                  _data.writeInt(0);
               }
               // FLAG_ONEWAY returns without waiting for the stub. No reply parcel is needed, and
               // exceptions thrown by the listener's method are not reported back to the caller.
               mRemote.transact(Stub.TRANSACTION_stateChanged, _data, null, IBinder.FLAG_ONEWAY);
            }
            finally {
               _data.recycle();
            }
         }

         public void statesChanged(List<DownloadJob> jobs) throws RemoteException
         {
            Parcel _data = Parcel.obtain();
            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               // Each element is written with its own null marker, which createTypedArrayList
               // reads back.
               _data.writeTypedList(jobs);
               mRemote.transact(Stub.TRANSACTION_statesChanged, _data, null, IBinder.FLAG_ONEWAY);
            }
            finally {
               _data.recycle();
            }
         }

         /**
          * Called when number of jobs in the job queue has changed
          */
         public void countChanged(int count) throws RemoteException
         {
            Parcel _data = Parcel.obtain();
            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               // The count travels as a single int, which the countChanged case reads back with
               // readInt.
               _data.writeInt(count);
               mRemote.transact(Stub.TRANSACTION_countChanged, _data, null, IBinder.FLAG_ONEWAY);
            }
            finally {
               _data.recycle();
            }
         }
         /**
          * Called when an existing download job was cancelled
          */
         public void jobCancelled(int jobId) throws RemoteException
         {
            Parcel _data = Parcel.obtain();
            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               _data.writeInt(jobId);
               mRemote.transact(Stub.TRANSACTION_jobCancelled, _data, null, IBinder.FLAG_ONEWAY);
            }
            finally {
               _data.recycle();
            }
         }
      }

      /**
       * Codes are offsets from FIRST_CALL_TRANSACTION and are the only thing that tells the stub
       * which method a parcel is for. A sender and a receiver built with different numbering would
       * dispatch to the wrong method.
       */
      static final int TRANSACTION_stateChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);
      static final int TRANSACTION_statesChanged = (IBinder.FIRST_CALL_TRANSACTION + 1);
      static final int TRANSACTION_countChanged = (IBinder.FIRST_CALL_TRANSACTION + 2);
      static final int TRANSACTION_jobCancelled = (IBinder.FIRST_CALL_TRANSACTION + 3);
   }

   /**
    * Called when the state of a job has changed
    */
   public void stateChanged(DownloadJob job) throws RemoteException;
   /**
    * Called when the states of jobs in the job queue has changed
    */
   public void statesChanged(List<DownloadJob> jobs) throws RemoteException;
   /**
    * Called when number of jobs in the job queue has changed
    */
   public void countChanged(int count) throws RemoteException;
   /**
    * Called when an existing download job was cancelled
    */
   public void jobCancelled(int jobId) throws RemoteException;
}
