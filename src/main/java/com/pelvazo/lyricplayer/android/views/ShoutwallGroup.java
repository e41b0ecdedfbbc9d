package com.pelvazo.lyricplayer.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.community.ShoutwallMessage;

/**
 * A group of ShoutView items showing up to a configured limit of messages.
 * New shouts are added on top of the list.
 */
public class ShoutwallGroup extends LinearLayout {
    private Context mCtx;
    private LinearLayout mShoutLayout;
    private LinearLayout.LayoutParams mLp;
    private TextView mEmptyMsg;
    private int mLimit;
    private ShoutwallMessage[] mMsgs;

    public ShoutwallGroup(Context context, AttributeSet attrs) {
	super(context, attrs);
	mCtx = context;
	setOrientation(LinearLayout.VERTICAL);

	LayoutInflater.from(context).inflate(R.layout.shoutwall_group, this, true);
	mShoutLayout = (LinearLayout) findViewById(R.id.shout_layout);
	mEmptyMsg = (TextView) findViewById(R.id.empty_shout);

	// The limit is read from the first attribute of the ShoutWallGroup styleable and falls back to
	// 10 when unset.
	TypedArray a = context.obtainStyledAttributes(attrs,
		com.pelvazo.lyricplayer.library.R.styleable.ShoutWallGroup);
	mLimit = a.getInteger(R.styleable.ShoutWallGroup_shoutLimit, 10);
	a.recycle();
	mLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
		LayoutParams.WRAP_CONTENT);
	mLp.bottomMargin = 5;
	setLayoutAnimation(AnimationUtils.loadLayoutAnimation(context,
		R.anim.layout_shouts));
    }

    public void setButtonOnClickListener(View.OnClickListener l) {
	Button btn = (Button) findViewById(R.id.button_new_shout);
	btn.setOnClickListener(l);
    }

    public void setMessages(ShoutwallMessage[] msgs) {
	mMsgs = msgs;
	showMessages(0);
    }

    /**
     * will show the given ShoutwallMessages, starting with the given index and
     * iterative over mLimit of mMsgs.
     * 
     * @param startIdx
     *            the start index of the messages
     */
    protected void showMessages(int startIdx) {
	// Old views are removed first so repeated calls replace the wall instead of appending to it.
	mShoutLayout.removeAllViews();
	if (mMsgs != null && mMsgs.length != 0) {
	    mEmptyMsg.setVisibility(View.GONE);
	    // Clamps the count so the loop never reads past the array; e.g. 12 messages, limit 10,
	    // start 5 gives 7 views. A start index past the end gives a negative count and no views.
	    int stopIdx = mLimit + startIdx > mMsgs.length ? mMsgs.length
		    - startIdx : mLimit;
	    for (int i = 0; i < stopIdx; i++) {
		ShoutView shoutView = new ShoutView(mCtx, mMsgs[i + startIdx]);
		mShoutLayout.addView(shoutView, mLp);
	    }
	} else {
	    initEmptyWall();
	}
    }

    /**
     * Add a new shout message on top of the wall
     * 
     * @param shout
     *            the new shout message
     */
    public void addNewShout(ShoutwallMessage shout) {
	// Uses its own no-delay layout animation so a single new shout appears at once.
	ShoutView shoutView = new ShoutView(mCtx, shout);
	shoutView
		.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(mCtx,
			R.anim.layout_shouts_nodelay));
	// Index 0 puts the new shout above existing ones; the limit is not applied here, so the wall
	// can grow past it.
	mShoutLayout.addView(shoutView, 0, mLp);
	mEmptyMsg.setVisibility(View.GONE);
    }

    protected void initEmptyWall() {
	mEmptyMsg.setVisibility(View.VISIBLE);
    }
}
