/*
 * Inflates a feedback layout into this frame and shows its text, image and progress spinner
 * according to the arguments. A zero resource id or false leaves that part as the layout defines
 * it, except the text, which is hidden.
 */
package com.pelvazo.lyricplayer.android.preferences;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvazo.lyricplayer.android.R;

/**
 * This class will display a TextView, an ImageView, and a ProgressBar
 * 
 *
 */
public class UserAccountFeedbackView  extends FrameLayout
{
	public UserAccountFeedbackView(Context context, int errorStringResId, 
			int errorDrawableResId, boolean shouldDisplayProgressWheel)
	{
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the layout_* attributes of the inflated root are ignored and the
        // frame's defaults apply when it is added.
        View view = inflater.inflate(R.layout.user_activity_feedback_view, null); 
        addView(view);
        
        // A zero string id means no message; GONE hides the text and frees its space.
        if (errorStringResId != 0)
        {
        	TextView textView = (TextView) findViewById(R.id.feedback_text);
        	textView.setText(errorStringResId);
        	textView.setVisibility(View.VISIBLE);
        }
        else
        {
        	TextView textView = (TextView) findViewById(R.id.feedback_text);
        	textView.setVisibility(View.GONE);        	
        }
        
        // When the drawable id is zero the image keeps the visibility set in the layout.
        if ( errorDrawableResId != 0 )
        {
        	ImageView errorImg = (ImageView) findViewById(R.id.feedback_image);			
			errorImg.setImageResource(errorDrawableResId);
			errorImg.setVisibility(View.VISIBLE);
        }
        
        // When false, the spinner keeps its visibility from the layout.
        if (shouldDisplayProgressWheel)        
        {
        	ProgressBar progress = (ProgressBar) findViewById(R.id.feedback_progress);			
        	progress.setVisibility(View.VISIBLE);
        }
	}

}
