/*
 * Abstract dialog base that puts a shared frame layout on screen and hands a layout chosen by the
 * subclass to the frame's ViewStub. It also offers helpers for the title, the icon and three
 * buttons. setLayoutResId must be called before onCreate, because onCreate reads it to set up the
 * stub, while inflating the stub is left to subclasses. A title may be set before or after
 * onCreate: setTitle always saves it in mTitle and writes it to the view only once the view
 * exists, and onCreate writes out any saved title.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvazo.common.StringUtils;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.common.activity.analytics.AbsDialog;

public abstract class TWCustomDialog extends AbsDialog {

	private int mLayoutResId;
	private String mTitle;

	public TWCustomDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The stub is only given its layout here, not inflated, so getContentView finds nothing
		// until a subclass calls inflate, as TipDialog does.
		setContentView(R.layout.base_custom_dialog);
		((ViewStub) findViewById(R.id.content)).setLayoutResource(getLayoutResId());

		// If title already assigned set it, or else wait for 
		// it to be assigned later. The reason this is done per
		// above is because onCreate only gets when super.onCreate() is
		// invoked, i.e. AFTER it constructor of extended class.
		if (StringUtils.hasChars(mTitle)) {
			setTitleInternal(mTitle);
		}
		
	}

	public void setNegativeButton(int resId, View.OnClickListener listener) {
		setButton((Button) findViewById(R.id.negative), resId, listener);
	}

	public void setNeutralButton(int resId, View.OnClickListener listener) {
		setButton((Button) findViewById(R.id.neutral), resId, listener);
	}

	public void setPositvieButton(int resId, View.OnClickListener listener) {
		setButton((Button) findViewById(R.id.positive), resId, listener);
	}

	/**
	 * Every button in the frame is assumed hidden until set up here; with a null listener the
	 * button just dismisses the dialog.
	 */
	protected void setButton(Button button, int resId, View.OnClickListener listener) {
		button.setText(resId);
		button.setVisibility(View.VISIBLE);
		if (listener != null) {
			button.setOnClickListener(listener);
		} else {
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	public void setIcon(int resId) {
		ImageView iv = (ImageView) findViewById(R.id.title_icon);
		iv.setImageResource(resId);
		iv.setVisibility(View.VISIBLE);
	}

	/**
	 * Shared by setTitle and onCreate; it needs the frame layout already set, or findViewById
	 * returns null and setText fails.
	 */
	protected void setTitleInternal(CharSequence title) {
		TextView tv = (TextView) findViewById(R.id.title_text);
		tv.setText(title);
		tv.setVisibility(View.VISIBLE);		
	}
	
	@Override
	public void setTitle(CharSequence title) {
		// A null title throws here, because toString is called on it.
		mTitle = title.toString(); // Save title, we'll need it later.
		
		// If the title view already exists, set title. Otherwise title 
		// will automatically be set once onCreate runs.
		if (findViewById(R.id.title_text) != null) {
			setTitleInternal(mTitle);		
		}
	}

	@Override
	public void setTitle(int titleId) {
		mTitle = getContext().getString(titleId); // Save title, we'll need it later.
		
		// If the title view already exists, set title. Otherwise title 
		// will automatically be set once onCreate runs.
		if (findViewById(R.id.title_text) != null) {
			setTitleInternal(mTitle);
		}
	}
	
	public void setLayoutResId(int resId) {
		mLayoutResId = resId;
	}

	public int getLayoutResId() {
		return mLayoutResId;
	}

	/**
	 * Looks up R.id.content_shown, the view that TipDialog reads after inflating the content stub.
	 */
	public View getContentView() {
		return findViewById(R.id.content_shown);
	}
	
}
