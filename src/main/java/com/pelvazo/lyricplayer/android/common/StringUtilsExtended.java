/*
 * Measures text drawn with a Paint and breaks text that is too wide once, after the longest run of
 * leading words that fits.
 */
package com.pelvazo.lyricplayer.android.common;

import android.graphics.Paint;

import com.pelvazo.common.StringUtils;

public class StringUtilsExtended extends StringUtils
{
	/**
	 * Uses spaces to create a string wrapped.
	 * 
	 * @param p the paint that will be used to display the text.
	 * @param txt the text
	 * @param width the max width
	 *            in px
	 * @return the wrapped text.
	 */
	static public String getWrappedText(Paint p, String txt, int width)
	{
		if (getTextWidth(p, txt) > width)
		{
			String[] words = txt.split(" ");
			// Tries prefixes from all words down to one. At 10 px per character and width 60, 'one
			// two three' (130) fails at i=3 and i=2 and fits at i=1 ('one ' is 40), so it becomes
			// 'one', a newline, then 'two three ' with a trailing space.
			for (int i = words.length; i > 0; i--)
			{
				String temp = new String();
				int j;
				for (j = 0; j < i; j++)
				{
					temp = temp + words[j] + " ";
				}
				if (getTextWidth(p, temp) < width)
				{
					StringBuilder wrapped = new StringBuilder();
					wrapped.append(temp.substring(0, temp.length()-1) + "\n");
					for (j = i; j < words.length; j++)
					{
						wrapped.append(words[j] + " ");
					}
					return wrapped.toString();
				}
			}
		}
		// Also reached when even the first word is too wide, so the text is returned unbroken.
		return txt;

	}
	
	/** Returns the width of this string when drawn with the given paint. */
	static public int getTextWidth(Paint p, String s) 
	{
		// Adds up the advance of each character and rounds the total to whole pixels.
		float[] widths = new float[s.length()];
		p.getTextWidths(s, widths);
		float loc_widthf = 0.0f;      
		for (float w: widths) 
		{
			loc_widthf += w; 
		}   
		return Math.round(loc_widthf);
	}
}
