/*
 * Builds and shows yes/no, retry/cancel and OK alert dialogs through a chained Builder that
 * configures an existing AlertDialog in place. Each static show helper wraps the given
 * MessageDialogAbs in a Builder, then sets the message, an optional title, a cancel handler and
 * the buttons before calling show. Subclasses supply the button label resource ids through the
 * abstract getters, so the helpers hard-code no text. The Runnables passed in run on the matching
 * button click or on cancel, and a null Runnable leaves that button or cancel without a listener.
 */
package com.pelvazo.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public abstract class MessageDialogAbs extends AlertDialog {
	
	protected MessageDialogAbs(Context context) {
		super(context);
	}

	public static class Builder {
		/**
		 * The wrapped dialog; every setter changes it directly, so the Builder keeps no state of
		 * its own and get returns that same instance.
		 */
		AlertDialog mDialog;
		public Builder(AlertDialog pDialog) {
			mDialog = pDialog;
		}	
		public Builder setTitle(String pText) {
			mDialog.setTitle(pText);
			return this;
		}
		public Builder setTitle(int pResText) {
			mDialog.setTitle(pResText);
			return this;
		}
		public Builder setMessage(int pResTex) {
			 // The resource is turned into text first, so the String overload's null check applies
			 // to both forms.
			 return setMessage(mDialog.getContext().getString(pResTex));
		}
		public Builder setMessage(String pText) {
			// A null message leaves any message set earlier unchanged rather than clearing it.
			if (pText != null)
				mDialog.setMessage(pText);
			return this;			
		}
		public Builder setCancel(final Runnable pTask) {
			// Cancelling is enabled even when pTask is null; the cancel listener is attached only
			// for a non-null task.
			mDialog.setCancelable(true);
			if (pTask != null) {
				mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface pDialog) {
						pTask.run();	
					}
				});
			}
			return this;
		}
		public Builder setNegative(int pResText, Runnable pTask) {
			return setNegative(mDialog.getContext().getResources().getString(pResText), pTask);
		}
		public Builder setNegative(String pText, Runnable pTask) {
			return setButton(DialogInterface.BUTTON_NEGATIVE, pText, pTask);
		}
		public Builder setPositive(int pResText, Runnable pTask) {
			return setPositive(mDialog.getContext().getResources().getString(pResText), pTask);
		}
		public Builder setPositive(String pText, Runnable pTask) {
			return setButton(DialogInterface.BUTTON_POSITIVE, pText, pTask);
		}
		protected Builder setButton(final int pButtonType, String pText, final Runnable pTask) {
			mDialog.setButton(pButtonType, pText, 
				pTask == null ? null : new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface pDialog, int pWhich) {
						pTask.run();
					}});
			return this;
		}
		public AlertDialog get() {
			return mDialog; 
		}
		public void show() {
			mDialog.show();
		}
	}
	
	
	
	protected abstract int getResIdNo();
	protected abstract int getResIdYes();
	protected abstract int getResIdCancel();
	protected abstract int getResIdRetry();
	protected abstract int getResOk();
	
	public static void showYesNo(final MessageDialogAbs pDialog, String pTitleText, 
			String pText, Runnable pOnYes, Runnable pOnNo) {
		new Builder(pDialog)
		.setTitle(pTitleText)
		.setMessage(pText)
		.setCancel(pOnNo)
		.setNegative(pDialog.getResIdNo(), pOnNo)
		.setPositive(pDialog.getResIdYes(), pOnYes)
		.show();
	}
	
	public static void showYesNo(final MessageDialogAbs pDialog, String pText, 
			Runnable pOnYes, Runnable pOnNo)
	{
		new Builder(pDialog)
			.setMessage(pText)
			.setCancel(pOnNo)
			.setNegative(pDialog.getResIdNo(), pOnNo)
			.setPositive(pDialog.getResIdYes(), pOnYes)
			.show();
	}

	public static void showRetryCancel(final MessageDialogAbs pDialog, String pText, 
			Runnable pOnRetry, Runnable pOnCancel)
	{
		new Builder(pDialog)
		.setMessage(pText)
		.setCancel(pOnCancel)
		.setNegative(pDialog.getResIdCancel(), pOnCancel)
		.setPositive(pDialog.getResIdRetry(), pOnRetry)
		.show();
	}	
	
	public static void showOk(final MessageDialogAbs pDialog) {
		// Null text keeps whatever message the dialog already has, because setMessage skips null.
		showOk(pDialog, null, null, null);
	}
	public static void showOk(final MessageDialogAbs pDialog, String pText) {
		showOk(pDialog, pText, null, null);
	}
	
	public static void showOk(final MessageDialogAbs pDialog, String pText, Runnable pOnOk) {
		showOk(pDialog, pText, pOnOk, null);
	}
	public static void showOk(final MessageDialogAbs pDialog, String pText, Runnable pOnOk, Runnable pOnCancel) {
		new Builder(pDialog)
		.setMessage(pText)
		.setCancel(pOnCancel)
		.setPositive(pDialog.getResOk(), pOnOk)
		.show();
	}
}
