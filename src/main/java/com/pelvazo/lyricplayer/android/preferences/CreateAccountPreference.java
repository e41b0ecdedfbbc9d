/*
 * Preference that shows a status widget layout beside its title. Each time its row is bound, it
 * hides that widget's progress bar and shows its status image.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pelvazo.lyricplayer.library.R;

/**
 * This Preference implementation allows us to change the widget on the fly and
 * hide the progress bar.
 * 
 */
public class CreateAccountPreference extends Preference {

	/**
	 * defStyle is not passed on; this delegates to the two-argument constructor.
	 */
	public CreateAccountPreference(Context context, AttributeSet attrs,
			int defStyle) {
		this(context, attrs);
	}

	public CreateAccountPreference(Context context) {
		this(context, null);
	}

	public CreateAccountPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidgetLayoutResource(R.layout.preference_account_status);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		ImageView img = (ImageView) view.findViewById(R.id.img_status);

		ProgressBar progress = (ProgressBar) view
				.findViewById(R.id.progress_status);
		// This runs on every bind, so a recycled row never keeps a visible spinner.
		progress.setVisibility(View.GONE);
		img.setVisibility(View.VISIBLE);
	}
}
