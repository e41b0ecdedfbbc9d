/*
 * Header bar whose visible buttons and labels depend on a mode. The constructor inflates the
 * layout, attaches default navigation listeners and starts in MODE_SECTION, and applyMode later
 * changes which children show. getTexts and setTexts copy the section and song labels, so another
 * header can be restored to the same text.
 */
package com.pelvazo.lyricplayer.android.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.AbsMainActivity;
import com.pelvazo.lyricplayer.android.InformationActivity;
import com.pelvazo.lyricplayer.android.MainActivity;
import com.pelvazo.lyricplayer.android.R;

/**
 * Customized, unified headerview component.
 */
public class TabHeaderView extends RelativeLayout {
	public static final int MODE_SECTION = 1;

	public static final int MODE_SONG = 2;

	public static final int MODE_LOGGEDOUT = 3;

	/**
	 * Last value passed to applyMode.
	 */
	private int mMode;

	public TabHeaderView(Context context) {
		this(context, null);
	}

	public TabHeaderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TabHeaderView(Context context, AttributeSet attrs, int styleId) {
		super(context, attrs, styleId);

		LayoutInflater factory = LayoutInflater.from(context);
		factory.inflate(R.layout.tab_header, this, true);

		setupDefaultOnClickListeners();

		applyMode(MODE_SECTION);
	}

	public void applyMode(int mode) {

		// Stored before the mode is checked, so an invalid mode is still kept in mMode even though
		// the call throws.
		mMode = mode;

		View btnHome = getBtnHome();
		View btnInfo = getBtnInfo();
		View btnNowPlaying = getBtnNowPlaying();
		View btnMyMusic = getBtnMyMusic();
		View section = getSectionText();
		View song = findViewById(R.id.group_song);

		// Every child is hidden first, so each case lists only what it shows; no mode makes the
		// info button visible.
		btnHome.setVisibility(GONE);
		btnInfo.setVisibility(GONE);
		btnNowPlaying.setVisibility(GONE);
		btnMyMusic.setVisibility(GONE);
		section.setVisibility(GONE);
		song.setVisibility(GONE);

		switch (mode) {
		case MODE_SECTION:
			btnHome.setVisibility(VISIBLE);
			btnNowPlaying.setVisibility(VISIBLE);
			section.setVisibility(VISIBLE);
			break;
		case MODE_SONG:
			btnHome.setVisibility(VISIBLE);
			btnMyMusic.setVisibility(VISIBLE);
			song.setVisibility(VISIBLE);
			break;
		// In logged-out mode only the section label shows, with no navigation buttons.
		case MODE_LOGGEDOUT:
			section.setVisibility(VISIBLE);
			break;
		default:
			// The children are already hidden when this throws, so the header is left empty.
			throw new IllegalArgumentException("Invalid mode: " + mode);
		}
	}

	public int getMode() {
		return mMode;
	}

	protected void setupDefaultOnClickListeners() {

		getBtnHome().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// CLEAR_TOP returns to an existing MainActivity in the task, and the current
				// activity is then finished; the cast requires the view to be hosted in an
				// Activity context.
				Intent i = new Intent(TabHeaderView.this.getContext(), MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				TabHeaderView.this.getContext().startActivity(i);
				((Activity) TabHeaderView.this.getContext()).finish();
			}
		});

		getBtnInfo().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Intent i = new Intent(TabHeaderView.this.getContext(), InformationActivity.class);
				TabHeaderView.this.getContext().startActivity(i);
			}
		});

		getBtnNowPlaying().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AbsMainActivity.startTabActivity(TabHeaderView.this.getContext(), "now_playing");
			}
		});

		getBtnMyMusic().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AbsMainActivity.startTabActivity(TabHeaderView.this.getContext(), "lib_songs");
			}
		});
	}

	/**
	 * One listener replaces all four button handlers, and passing null restores the default
	 * navigation handlers.
	 */
	public void setOnIconsClickListener(OnClickListener onClickListener) {
		if (null != onClickListener) {
			getBtnHome().setOnClickListener(onClickListener);
			getBtnInfo().setOnClickListener(onClickListener);
			getBtnNowPlaying().setOnClickListener(onClickListener);
			getBtnMyMusic().setOnClickListener(onClickListener);
		} else {
			setupDefaultOnClickListeners();
		}
	}

	public View getBtnHome() {
		return findViewById(R.id.btn_home);
	}

	public View getBtnInfo() {
		return findViewById(R.id.btn_info);
	}

	public View getBtnNowPlaying() {
		return findViewById(R.id.btn_now_playing);
	}

	public View getBtnMyMusic() {
		return findViewById(R.id.btn_my_music);
	}

	public TextView getSectionText() {
		return (TextView) findViewById(R.id.text_section);
	}

	public TextView getSongText1() {
		return (TextView) findViewById(R.id.text_song_1);
	}

	public TextView getSongText2() {
		return (TextView) findViewById(R.id.text_song_2);
	}

	public TextView getByText() {
		return (TextView) findViewById(R.id.text_by);
	}

	public String[] getTexts() {
		String[] texts = new String[3];
		TextView view;

		view = getSectionText();
		if (null != view)
			texts[0] = view.getText().toString();

		view = getSongText1();
		if (null != view)
			texts[1] = view.getText().toString();

		view = getSongText2();
		if (null != view)
			texts[2] = view.getText().toString();

		return texts;
	}

	public void setTexts(String[] texts) {
		// An array of any other length is ignored entirely.
		if (null != texts && texts.length == 3) {
			String text;

			text = texts[0];
			// Null or empty entries keep the label's current text instead of clearing it.
			if (!TextUtils.isEmpty(text)) {
				getSectionText().setText(text);
			}

			text = texts[1];
			if (!TextUtils.isEmpty(text)) {
				getSongText1().setText(text);
			}

			text = texts[2];
			if (!TextUtils.isEmpty(text)) {
				getSongText2().setText(text);
			}
		}
	}
}
