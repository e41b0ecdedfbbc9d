/*
 * Tip dialog that shows HTML text and an image above a single button, with a landscape or portrait
 * theme and layout chosen in the constructor. Callers store the text, image and image click
 * listener with setTipText and setTipImgRes. onCreate inflates the content stub and keeps its
 * views, and every show() copies the stored values into them, so changes made between shows appear
 * the next time.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.R;

public class TipDialog extends TWCustomDialog {
	
	private TextView mTextView;
	private ImageView mImage;
	private int mTipIcon;
	private String mTipText;
	private View.OnClickListener mOnImageClick;

	/**
	 * Constructor for use outside TipDialog
	 */
	public TipDialog(Context context) {
		// Pick orientation from the current configuration
		this(context, context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	public TipDialog(Context context, boolean landscape) {
		// Pick theme according to orientation
		super(context, landscape ? R.style.Theme_twSearchDialog_landscape : R.style.Theme_twSearchDialog);
		
		// Set layout resource ID according to orientation
		setLayoutResId(landscape ? R.layout.screen_tip_land : R.layout.screen_tip);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run first: it sets the frame layout and gives the stub its layout id, which the
		// inflate call below needs.
		super.onCreate(savedInstanceState);

		// Set negative button
		setNegativeButton(R.string._continue, new View.OnClickListener() {
			// Cancels rather than dismisses, so a cancel listener on the dialog also fires when
			// this button is pressed.
			public void onClick(View v) {cancel();}
		});

		// Late-inflate the content of the dialog window
		((ViewStub) findViewById(R.id.content)).inflate();
		
		// Get references of text and image graphic views
		View view = findViewById(R.id.content_shown);
		mTextView = (TextView) view.findViewById(R.id.tip_text);
		mImage = (ImageView) view.findViewById(R.id.tip_image);
	}

	@Override
	public void show() {		
		// Set tip text and image resources each time window appears
		mTextView.setText(Html.fromHtml(mTipText));
		// Lets taps on links in the HTML tip text open them.
		mTextView.setMovementMethod(LinkMovementMethod.getInstance());
		mImage.setImageResource(mTipIcon);
		mImage.setOnClickListener(mOnImageClick);
		// The image takes clicks only when setTipImgRes was given a listener; a null listener
		// leaves it inert.
		mImage.setClickable(mOnImageClick != null);
		super.show();
	}

	@Override
	protected String getCodeName() {
		return "110";
	}

	public int getTipImgRes() {
		return mTipIcon;
	}

	public String getTipText() {
		return mTipText;
	}	
	
	/**
	 * Icon and listener are stored together and only applied on the next show().
	 */
	public void setTipImgRes(int imgResId, View.OnClickListener onClick) {
		mTipIcon = imgResId;
		mOnImageClick = onClick;
	}
	
	public void setTipText(String text) {
		mTipText = text;
	}
}
