package com.pelvazo.common.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.RelativeSizeSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.pelvazo.common.OpenUriUtils;
import com.pelvazo.common.util.span.ClickableSpanNoUnderline;
import com.pelvazo.common.util.span.UrlSpanEx;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A URL span whose text is drawn without an underline.
 */
public class URLSpanNoUnderline extends UrlSpanEx 
{
	// used to parse <a> anchor tags in regex, 1 - url, 2 - link text, 3 - text after link
	private static final String REGEX_ANCHOR_TAG = "<a\\shref=\"(.*?)\">(.*?)</a>(.*)";
	private static final String REGEX_LOOKAHEAD_ANCHOR="(?=<a\\shref.*?</a>)";
	
	private static Pattern sLinkPattern = null;
	private static Pattern sSplitLinkPattern = null;
	private static final int POS_URL = 1;
	private static final int POS_LINK_TEXT = 2;
	private static final int POS_LOOKAHEAD_TEXT = 3;
	
	public URLSpanNoUnderline(String url)
	{
		super(url);
	}
	
	@Override
	public void updateDrawState(TextPaint ds)
	{
		super.updateDrawState(ds);
		ds.setUnderlineText(false);
	}
	
	public static void stripUnderlines(TextView textView) 
	{
		CharSequence text = textView.getText();
		if (text instanceof Spannable) 
		{
			Spannable s = (Spannable)text;
			URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
			for (URLSpan span: spans) 
			{
				int start = s.getSpanStart(span);
				int end = s.getSpanEnd(span);

				// The old span has to come off before the replacement goes on the same range.
				// Otherwise both would stay attached and react to clicks.
				s.removeSpan(span);
				span = new URLSpanNoUnderline(span.getURL());
				s.setSpan(span, start, end, 0);
			}
			
			// find other chars to make small
			// here just looking for double new lines
			String spannableText = s.toString();
			// decrease the size of double newlines
			for (int startIndex = spannableText.indexOf("\n\n"); startIndex >= 0; startIndex = spannableText.indexOf("\n\n", startIndex + 1))
			{
				s.setSpan(new RelativeSizeSpan(0.5f), startIndex, startIndex+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			textView.setText(s);
		}
	}
	
	
	/**
	 * Converts the text by extracting anchor tags from it and using Linkify 
	 * to convert any remaining URLs. The Linkify URLs do not attempt to extract
	 * titles and instead represent the URL itself.
	 * The Spannable contains custom objects to accomplish this task. 
	 * @param text HTML text (or plain text). May be null.
	 * @return the converted text
	 */
	public static Spannable linkify(String text)
	{
		SpannableStringBuilder ret = null;
		
		if (text == null)
		{
			// do nothing; we'll return null
		}
		else
		{
			// lazily load the parsers
			if (sLinkPattern == null)
				sLinkPattern = Pattern.compile(REGEX_ANCHOR_TAG, Pattern.DOTALL);
			
			if (sSplitLinkPattern == null)
				sSplitLinkPattern = Pattern.compile(REGEX_LOOKAHEAD_ANCHOR);

			// The lookahead split cuts just before each anchor tag without consuming it, so every
			// piece after the first starts with "<a href" and runs up to the next tag. For "x <a
			// href="u">y</a> z" the pieces are "x " and "<a href="u">y</a> z".
			String[] splitText = sSplitLinkPattern.split(text);
			if (splitText != null)
			{
				ret = new SpannableStringBuilder();
				for (String s : splitText)
				{
					Matcher linkMatcher = sLinkPattern.matcher(s);
					// The pattern has three groups, so when it matches they all exist. A piece
					// that does not match, such as leading text, is appended with its URLs linkified.
					if (linkMatcher.matches() && linkMatcher.groupCount() >= 3)
					{
						// <a> tag
						ProfileURLSpan toAdd = new ProfileURLSpan(linkMatcher.group(POS_URL));
						String linkText = linkMatcher.group(POS_LINK_TEXT);
						int oldPos = ret.length();
						ret.append(linkText);
						// The span covers exactly the appended link text, from the length before
						// the append to the length after it.
						ret.setSpan(toAdd, oldPos, ret.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						// extract potential plain text URLs
						SpannableString plaintext = new SpannableString(linkMatcher.group(POS_LOOKAHEAD_TEXT));
						// Only the text after the anchor is linkified, so URLs there get ordinary
						// URL spans showing the raw URL. The anchor text keeps its own span.
						Linkify.addLinks(plaintext, Linkify.ALL);
						
						ret.append(plaintext);
					}
					else
					{
						// no link; add plain text with any plain text URLs linkified
						SpannableString plaintext = new SpannableString(s);
						Linkify.addLinks(plaintext, Linkify.ALL);
						ret.append(plaintext);
					}
				}
			}
			else
			{
				ret = new SpannableStringBuilder(text);
			}
		}
		return ret;
	}
	
	// clickable span without underline that opens its url when pressed
	public static class ProfileURLSpan extends ClickableSpanNoUnderline
	{
		
		private String mUrl;
		
		public ProfileURLSpan(String url)
		{
			mUrl = url;
		}
		
		@Override
		public void onClick(View view) 
		{
			OpenUriUtils.openUri(view, mUrl);
		}
	}
}
