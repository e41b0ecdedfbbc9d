package com.pelvazo.common;

import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.http.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils
{	
	private static NumberFormat DECIMAL = new DecimalFormat("#.##"); 

	/**
	 * Capitalizes the first character of each whitespace-separated word and joins the words
	 * without the separating whitespace.
	 */
	public static String capitalize(String original) {
		String result = original;
		if (!TextUtils.isEmpty(original)) {
			// Splits on single whitespace characters, so two spaces in a row give an empty word,
			// which is skipped.
			String words[] = original.split("\\s");
			StringBuilder out = new StringBuilder();
			for (String word : words) {
				if (word.length() == 0)
					continue;
				out.append(Character.toUpperCase(word.charAt(0)));
				out.append(word.substring(1));
			}
			result = out.toString();
		}

		return result;
	}

	public static String slurp(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Bytes are collected first and decoded once with the platform charset, so a multi-byte
		// character split across two reads stays whole.
		for (int n; (n = in.read(b)) != -1;) {
			out.write(b, 0, n);
		}
		return out.toString();
	}

	/**
	 * Downloads content of URL passed in
	 * @deprecated call {@link com.pelvazo.common.http.HttpUtils#slurpUrlAndClose(String, String)} instead.
	 */
	@Deprecated
	public static String safeSlurp(String url, String userAgent) throws CommunicationException {
		return HttpUtils.slurpUrlAndClose(url, userAgent);
	}
	
	
	public static String slurp(InputStream in, int maxBytes) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			out.write(b, 0, n);
			// The limit is checked after a whole chunk is kept, so the result can go up to 4095
			// bytes past maxBytes; the bytes are decoded once, as in slurp(InputStream).
			if (out.size() >= maxBytes)
				break;
		}
		return out.toString();
	}

	public static String readLine(InputStream in) throws IOException {
		StringBuffer out = new StringBuffer();
		int val = 0;
		while ((val = in.read()) != -1) {
			// Each byte becomes its own char, so only single-byte text reads correctly. The '\n'
			// is dropped, and end of stream returns what was read so far, or "" if nothing was.
			char c = (char)val;
			if (c == '\n')
				break;
			out.append(c);
		}
		return out.toString();
	}

	public static boolean hasChars(String s) {
		return s != null && s.length() > 0;
	}
	
	public static boolean hasNonSpaceChars(String s) {
		boolean found = false;
		if (hasChars(s)) {
			Pattern p = Pattern.compile("[\\S]+");
			Matcher m = p.matcher(s);
			found = m.find();
		}
		return found;
	}
	
	/**
	 * Validation of an e-mail address with a regular expression.
	 */
	public static boolean isValidEmail(String email) {
		boolean isvalid = false;
		if (email != null && email.length() > 0) {
			String expression = "[\\p{Alnum}!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\p{Alnum}!#$%&'*+/=?^_`{|}~-]+)*@(?:\\p{Alnum}(?:[\\p{Alnum}-]*\\p{Alnum})?\\.)+\\p{Alnum}(?:[\\p{Alnum}-]*\\p{Alnum})?";
			Pattern p = Pattern.compile(expression);
			Matcher m = p.matcher(email);
			isvalid = m.matches();
		}
		return isvalid;
	}

	/**
	 * Appends a query parameter/value to a URL.
	 * 
	 * @deprecated call {@link com.pelvazo.common.http.HttpUtils#appendQueryParam(String, String, String)} instead.
	 */
	@Deprecated
	public static String appendQueryString(String url, String param, String value) {
		return HttpUtils.appendQueryParam(url, param, value);
	}
	
	@Deprecated
	public static String appendedQueryString(String arg, String val)
	{
		return HttpUtils.formatQueryParam(arg, val);
	}
	
	
	/**
	 * Combines values in collection c separated by separator
	 */
	public static String implode(Collection<String> c, String separator) {
		// Returns null for a null or empty collection, while the array versions return "".
		if (c == null || c.isEmpty())
			return null;

		StringBuffer sb = new StringBuffer();
		Iterator<String> it = c.iterator();
		while (it.hasNext()) {
			sb.append(it.next());
			if (it.hasNext())
				sb.append(separator != null ? separator : "");
		}
		return sb.toString();
	}

	/**
	 * Combines values in array c separated by separator
	 */
	public static String implode(String[] c, String separator) {
		return implode(c, separator, c != null ? c.length : 0);
	}
	
	public static String implode(String[] c, String separator, int limit) {
		String rval = "";
		
		if (c != null && c.length != 0 && limit >= 1) {
			StringBuffer sb = new StringBuffer();
			int len = c.length;
			// Stops at whichever comes first, the array length or limit; the separator goes only
			// between the items written. With 4 items and limit 2 the result is "a,b".
			for (int i = 0; (i < len) && (i < limit); i++) {
				sb.append(c[i]);
				if ((i < len-1) && (i < limit-1)) {
					sb.append(separator);
				}
			}
			rval = sb.toString();
		}
		return rval;
	}

	public static String md5String(String s) {
		String digestString = "";
		
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			StringBuffer result = new StringBuffer();
			byte[] bytes = md.digest(s.getBytes("UTF-8"));
			for(byte b : bytes){
				// Writes two hex digits per byte, high nibble first, so a 16-byte digest gives 32
				// lowercase characters. On failure "" comes back.
				result.append(Integer.toHexString((b & 0xF0) >>> 4));
				result.append(Integer.toHexString((b & 0x0F)));
			}
			digestString = result.toString();
		} catch(NoSuchAlgorithmException e){
		} catch (UnsupportedEncodingException uee) {
			System.err.println("UTF8 encoding does not appear to be supported" + uee);
		}
		return digestString;
	}
	
	public static String getFormattedTime(long milis, boolean forceHour)
	{		
		String hrstr, minstr, secstr;
		// For 3,725,000 ms: hr=1, min=2, sec=5, giving "1:02:05". Without hours, 65,000 ms gives
		// "1:05".
		int hr = (int)(milis/(1000*60*60));
		int min = (int)(milis/(1000*60) % 60);
		int sec = (int)(milis % (1000*60)) / 1000;
		
		hrstr = String.valueOf(hr);
		minstr = String.valueOf(min);
		secstr = String.valueOf(sec);
		
		while (secstr.length() < 2)
		{
			secstr = "0" + secstr;
		}

		if (hr > 0 || forceHour)
		{
			while (minstr.length() < 2)
			{
				minstr = "0" + minstr;
			}
		}
		
		// Hours get padded only when forceHour is true and hr>0. A forceHour with hr==0 zero-pads
		// the minutes but still leaves out the hour field.
		if (hr > 0 && forceHour)
		{
			while (hrstr.length() < 2)
			{
				hrstr = "0" + hrstr;
			}
		}
		
		return (hr > 0) ? (hrstr + ":" + minstr + ":" + secstr) : (minstr + ":" + secstr);
	}
	
	public static String getFormattedTime(long milis)
	{
		return getFormattedTime(milis, false);
	}
	
	/**
	 * Compact age such as "45s", "3m", "2h", "4d" or "2w" for an age in milliseconds; the context-free
	 * form of TwUtils.getCompactRelativeTimeString, with the same steps (under 1 s shows as 1 s).
	 */
	public static String getCompactRelativeTimeString(long relativeMilliseconds)
	{
		long n = Math.max(1, relativeMilliseconds / 1000);
		long[] steps = {60, 60, 24, 7};
		String[] units = {"s", "m", "h", "d", "w"};
		int i = 0;
		while (i < steps.length && n >= steps[i]) {
			n /= steps[i++];
		}
		return n + units[i];
	}

	public static String getWrappedText(Paint p, String txt, int width)
	{
		String temp = "";
		if (getTextWidth(p, txt) > width)
		{
			String[] words = txt.split(" ");
			
			// WORD FIT, ONE-LINE
			for (int i = words.length; i > 0; i--)
			{
				temp = new String();
				
				// after reconstructing current line, measure
				for (int j = 0; j < i; j++)
				{
					temp += (words[j] + " ");
				}
				
				// if matches, split remaining words to second line
				if (getTextWidth(p, temp) < width)
				{
					StringBuilder wrapped = new StringBuilder();
					// Drops the trailing space before the newline. The second line keeps a
					// trailing space.
					wrapped.append(temp.substring(0, temp.length() - 1) + "\n");
					for (int j = i; j < words.length; j++)
					{
						wrapped.append(words[j] + " ");
					}	
					
					txt = wrapped.toString();
					break;
				}
			}
		}
		return txt;
	}
	
	public static int getTextWidth(Paint p, String s)
	{
		int result = 0;
		float loc_widthf = 0.0f;
		float widths[] = new float[s.length()];
		p.getTextWidths(s, widths);
		for (float w:widths)
		{
			loc_widthf += w;
		}
		
		result = Math.round(loc_widthf);
		return result;
	}	
	
	private static List<String> cFastScrollPrefixes = null;
	private static String cFastScrollPrefixesSource = null;

	/*
	 * Get the Fast Scroll Letter for given string
	 *
	 * Strip the prefixes from user's pref  before determine the fast scroll letter
	 */
	public static synchronized char getFastScrollLetter(String pText, String prefixes) {
		// 'A' is what comes back for null or empty text, or when no letter or digit is found.
		char result = 'A';
		if ((pText != null) && (1 <= pText.length())) {
			// Remove prefix before getting FastScroll letter
			if (cFastScrollPrefixes == null || (prefixes != null && !prefixes.equals(cFastScrollPrefixesSource))) {
				cFastScrollPrefixes = Arrays.asList(prefixes.split(";"));
				cFastScrollPrefixesSource = prefixes;
			}
			if (1 <= cFastScrollPrefixes.size() ) {
				String str = pText.toUpperCase(Locale.getDefault());
				for (int i = 0; i < cFastScrollPrefixes.size(); i++) {
					final String prefix = cFastScrollPrefixes.get(i);
					// Prefixes are stripped in list order, and each can strip at most once.
					// Matching is done on the uppercased text, so the prefixes need to be
					// uppercase.
					if (str.startsWith(prefix)) {
						str = str.substring(prefix.length());
					}
				}
				if (1 <= pText.length()) {
					for (int i = 0; i < str.length(); i++) {
						char ch = str.charAt(i);
						if (Character.isLetterOrDigit(ch)) {
							result = ch;
							break;
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Concatenates text1 to text2 with separator
	 */
	public static String combineStrings(String text1, String text2, String separator) {
		/* Our goal is to concatenate text1 to text2 with separator.  Consider following 4 cases:
		* 	case1: text1 empty, text2 empty --> output ""
		* 	case2: text1 empty, text2 non-empty --> output text2        
		* 	case3: text1 non-empty, text2 empty --> output text1
		* 	case4: text1 non-empty, text2 non-empty --> output text1 + separator + text2    
		* 
		*   Note: the string literal "null" is treated as an empty string.
		*/
		if(text1 == null)
			text1 = "";
	   
		if(text2 == null)
			text2 = "";
	  	
		if("null".equals(text1))
			text1 = "";
	   
		if("null".equals(text2))
			text2 = "";
	   
		// For example ("a","","-") gives "a", and ("a","b","-") gives "a-b". The literal "null"
		// counts as empty.
		if(text1.length() == 0 && text2.length() == 0)
			text2 = "";
		else if(text1.length() == 0)
			text2 = text2;
		else if(text2.length() == 0)
			text2 = text1;
		else
			text2 = text1 + separator + text2;
		return text2;
	}
	
	/**
	 * Reads the contents of `loc` and returns the string.
	 */
	public static String slurp(String loc, String userAgent) throws IOException {
		return slurp(loc, 0, userAgent);
	}
	
	/**
	 * Reads the contents of `loc` and returns the string.  If `maxBytes` is non-zero, the read will stop 
	 * after reading that many bytes.
	 * 
	 * @param maxBytes     zero to read all the bytes available
	 */
	public static String slurp(String loc, int maxBytes, String userAgent) throws IOException {
		String s = null;
		InputStream inputStream = null;
		try {
			Log.d("StringUtils", "Slurping "+loc);
			inputStream = HttpUtils.getHttpStream(loc, userAgent);
			if (maxBytes == 0) {
				s = slurp(inputStream);
			}
			else {
				s = slurp(inputStream, maxBytes);
			}
		} catch (Exception e) {
			Log.e("StringUtils", "Error downloading content of "+loc);
			// Any failure, from opening the stream or reading it, becomes an IOException naming
			// loc. The stream is always closed in the finally block.
			throw new IOException(String.format("Can not receive data from [%1$s]", loc));
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {}
			}
		}
		return s;
	}

	/**
	 * Return formatted size text
	 */
	public static String getFormattedSize(final long dataSize) {
		String s = "";
			
		float fts = dataSize;		
		// Scales by 1000 only from 10000 up, so 9999 gives "9999" and 12345 gives "12.35K".
		if (fts >= 10000)
		{
			fts /= (1000);
			s = "K";
			
			if (fts >= 10000)
			{
				fts /= (1000);
				s = "M";
				
				if (fts >= 10000)
				{
					fts /= (1000);
					s = "G";
				}
			}
		}
		
		return DECIMAL.format(fts) + s;
	}

	// standard compareTo; with a null-pointer check
	public static int compare(String a, String b) {
		return compare(a, b, false);
	}
	
	/**
	 * Perform a compareTo if a and b are non-null; if both are null they
	 * are equivalent. If only one is null, then it comes before any non-null
	 * value and is considered less than. 
	 * @return a negative integer, if 'a' less than 'b'; zero, if equivalent; and a positive integer if 'a' is greater than 'b'.
	 */
	public static int compare(String a, String b, boolean ignoreCase) {
		if (a == null && b == null) {
			return 0;
		} else if (a == null) {
			return -1;
		} else if (b == null) {
			return 1;
		} else {
			if (ignoreCase) {
				return a.compareToIgnoreCase(b);
			} else {
				return a.compareTo(b);
			}
		}
	}

    /**
     * Appends 0's to the given string until it is at least a certain length.
     *
     * @param prepend true if you'd like to prepend (add to the front) 0's. False if you'd like them appended (added to the end).
     * @param minLen the minimum length of the string
     * @return the input after appending 0's as necessary.
     */
    public static String zeroPad(String input, boolean prepend, int minLen)
    {
        // Pads one character per recursive call, so a large minLen means deep recursion.
        if (input.length() < minLen)
        {
            if (prepend)
            {
                input = zeroPad('0' + input, prepend, minLen);
            }
            else
            {
                input = zeroPad(input + '0', prepend, minLen);
            }
        }

        return input;
    }

    /**
     * Shortens large numbers with a K or M suffix
     * eg: 15400 --> 15.4K
     *     2000000 --> 2.0M
     */
    public static String textRound(long number)
    {
        String text = "";

        if (number > 999999)
        {
            DecimalFormat format = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
            double val = number / (double) (1000 * 1000);
            // Going through Double always keeps one decimal, so 2000000 gives "2.0M" and 15400
            // gives "15.4K".
            text = String.valueOf(Double.valueOf(format.format(val)));
            text += "M";
        }
        else if (number > 9999)
        {
            DecimalFormat format = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
            double val = number / (double) (1000);
            text = String.valueOf(Double.valueOf(format.format(val)));
            text += "K";
        }
        else
        {
            text = number + "";
        }

        return text;
    }

		
	/**
	 * Outputs formatted location as "city, region" followed by the country on a new line
	 */
	public static String formatLocation(String countryName, String stateName, String cityName) {
		// A null city comes out as "null", and so do state and country, since append writes null
		// as "null".
		return new StringBuilder(String.valueOf(cityName)).append(", ").append(stateName)
				.append("\n").append(countryName).toString();
	}

	/**
	 * Replaces \n with html <br> so strings can display correctly in HTML.
	 */
	public static String htmlFormatNewlines(String songTitle)
	{
		//  Replace newlines with line breaks to ensure the string renders in HTML properly.
		if (songTitle != null && StringUtils.hasChars(songTitle)) {
			
			//Allow for a less intrusive new line in the map balloon
			songTitle = songTitle.replace("\n", "<small><br/><br/></small>");
		}
		return songTitle;
	}
	
	//  encode uses Uri.encode from the Android API and, for OAuth, encodes a few additional
	//  characters.
	public static String encode(String value, boolean oauth)
	{
        String encoded = Uri.encode(value);
        if (oauth)
        {
        	//  Escape additional characters for OAuth
        	//  Uri.encode does not encode: !*'()
            encoded = encoded.replace("*", "%2A")
                             .replace("!", "%21")
                             .replace("'", "%27")
                             .replace("(", "%28")
                             .replace(")", "%29");
        }
	    
	    return encoded;
	}
    // Names the callers use for the helpers above.

    public static boolean isNotEmpty(String s) {
        return hasChars(s);
    }

    public static boolean containsNonWhitespace(String s) {
        return hasNonSpaceChars(s);
    }

    public static String readStream(InputStream in) throws IOException {
        return slurp(in);
    }

    public static String join(String[] parts, String separator) {
        return implode(parts, separator);
    }

    public static int compareNullable(String a, String b) {
        return compare(a, b);
    }

    /** An HTML link to the user's profile (pelvazo://profile) showing the name, for Html.fromHtml. */
    public static String createProfileLink(String name, String uuid, String handle) {
        String url = "pelvazo://profile?uuid=" + Uri.encode(uuid);
        if (hasChars(handle)) {
            url += "&handle=" + Uri.encode(handle);
        }
        return "<a href=\"" + url + "\">" + TextUtils.htmlEncode(name == null ? "" : name) + "</a>";
    }
}
