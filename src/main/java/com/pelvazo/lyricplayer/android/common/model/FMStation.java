/*
 * Serializable model of a tuned FM station. It holds the frequency given at construction, a preset
 * slot and a stereo flag. It also holds an inner record of broadcast RDS fields, which the
 * constructor creates alongside the station.
 */
package com.pelvazo.lyricplayer.android.common.model;

import com.pelvazo.common.model.Song;

import java.io.Serializable;

public class FMStation implements Serializable {
	
	/**
	 * Declared as a non-static inner class, so each RDS instance is tied to the FMStation that
	 * created it.
	 */
	public class RDS implements Serializable{
		
		public String ps;
		
		/* Includes additional radio text w.r. to 
		 * artist, year of release, song title. 
		 */
		public String rtplus;
		
		public String rt;
		
		public int pty;
		
		public int pi;
		
		
		/**
		 * Resets the radio text and code fields but leaves ps as it was.
		 */
		public void clearRDS() {
			rtplus = null;
			rt = null;
			pty = 0;
			pi = 0;
		}
		public Song getSong() {
			Song song = null;
			
			return song;
		}
	}
	
	public FMStation(int freq) {
		this.freq = freq;
		rds = new RDS();
	}
	
	public int freq;
	public int preset_slot;
	public boolean isStereo;
	public RDS rds;


	
}
