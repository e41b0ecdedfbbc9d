/*
 * URL span whose click opens its URL through OpenUriUtils with the clicked view; a static helper
 * rewrites a TextView's URL spans in place and sets the text back.
 */
package com.pelvazo.common.util.span;

import android.os.Parcel;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.pelvazo.common.OpenUriUtils;
import com.pelvazo.common.util.URLSpanNoUnderline;

public class UrlSpanEx extends URLSpan
{
	public UrlSpanEx(String url)
	{
		super(url);
	}
	
	public UrlSpanEx(Parcel in)
	{
		super(in);
	}
	
	@Override
	public void onClick(View view)
	{
		OpenUriUtils.openUri(view, getURL());
	}
	
	public static void replaceUrlSpansWithEx(TextView view)
	{
		if (view != null)
		{
			CharSequence text = view.getText();
			if (text instanceof Spannable)
			{
				Spannable spannable = (Spannable) text;
				URLSpan[] urlSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);
				for (URLSpan cur : urlSpans)
				{
					// The range is read before removal, since a removed span no longer reports its
					// start or end.
					int start = spannable.getSpanStart(cur);
					int end = spannable.getSpanEnd(cur);

					spannable.removeSpan(cur);
					// URLSpanNoUnderline extends this class, so replaced links keep this click
					// handling and lose the underline.
					UrlSpanEx newSpan = new URLSpanNoUnderline(cur.getURL());
					spannable.setSpan(newSpan, start, end, 0);
				}
				view.setText(spannable);
			}
		}
	}

}
