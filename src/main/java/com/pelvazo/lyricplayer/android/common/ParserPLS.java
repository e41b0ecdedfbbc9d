package com.pelvazo.lyricplayer.android.common;

import com.pelvazo.common.Log;
import com.pelvazo.common.model.Song;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Simple parser for PLS playlists
 *
 */
public class ParserPLS {
	
	private final Pattern mFindNumberPattern;
	private final LinkedHashMap<Integer, Song> songs;
	
	public ParserPLS() {
		songs = new LinkedHashMap<Integer, Song>();
		
		// Ex: Length3=207
		mFindNumberPattern = Pattern.compile("^(File|Length|Title)(\\d+)=(.*)");
	}
	
	/**
	 * Parse the passed stream and return array of parsed Songs, or an empty array
	 * if there are no songs
	 * 
	 * @param pls the input stream to read the PLS from
	 * @return an array of parsed songs or an empty array
	 */
	public Song[] parse(InputStream pls) {
	
		try {
		    BufferedReader r = new BufferedReader(new InputStreamReader(pls));
		    for (String line = r.readLine(); line != null; line = r.readLine()) {  
		    	if (line.startsWith("File")) {
		    		Matcher m = mFindNumberPattern.matcher(line);
		    		// A line with a known prefix but no number, such as "File=x", is skipped.
		    		if (!m.find()) continue;
		    		Song s = getSongAtIndex(Integer.valueOf(m.group(2)));
		    	
		    		// Everything after the first "=" is kept as the path.
		    		String[] split = line.split("=", 2); 
		    		s.path = split[1];
		    		if(s.path.startsWith("http://")) {
		    			// An http path marks the song with both type bits, 2 and 0x10, which are
		    			// also set for a length of -1.
		    			s.song_type |= 2 | 0x10;
		    		}
		    	} else if (line.startsWith("Version")) {
		    		// ignore version
		    	} else if (line.startsWith("Title")) {
		    		Matcher m = mFindNumberPattern.matcher(line);
		    		if (!m.find()) continue;
		    		Song s = getSongAtIndex(Integer.valueOf(m.group(2)));
		    		s.title = m.group(3);
		    	} else if (line.startsWith("Length")) {
		    		Matcher m = mFindNumberPattern.matcher(line);
		    		if (!m.find()) continue;
		    		Song s = getSongAtIndex(Integer.valueOf(m.group(2)));
		    		// If length is -1, this is a stream
		    		if("-1".equals(m.group(3))) {
		    			s.song_type |= 0x10;
		    		}
		    	}
		    }
		}
		catch(IOException e) {
			Log.e("Exception parsing pls", e);
		}
		
		// Convert to array
		Song[] retSongs = new Song[songs.size()];
		int i = 0;
		for(Map.Entry<Integer, Song> e : new TreeMap<Integer, Song>(songs).entrySet()) {
			// Songs are ordered by entry number, and duplicates just update the same Song.
			retSongs[i++] = e.getValue();
		}
		return retSongs;
	}

	private Song getSongAtIndex(int i) {
		Song s = null;
		if(songs.containsKey(i)) {
			s = songs.get(i);
		}
		else {
			s = new Song();
			songs.put(i, s);
		}
		return s;
	}
}
