// Stand-in for the song-ID SDK's native local matcher, libgnlocal_lookup (loaded by GNLocalLookUp;
// the vendor's .so files are not in the first commit and no registry serves them). Written in
// Java: setUp reads the reference fingerprints of the local cache database, one per row, and
// match compares a query's fingerprint blocks (hex 16-bit sub-fingerprints, as LibGnmcFpx makes
// them) with each reference at every offset; a reference matches when each given block differs in
// fewer than MAX_BIT_ERROR_RATE of its bits. The result holds the row index, the match position
// in milliseconds and the bit error rate of each match.
package com.ixdavan.mmid.MobileSDK;

import java.util.ArrayList;
import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

final class LibGnLocalLookup {
	static final float MAX_BIT_ERROR_RATE = 0.35f;
	/** Milliseconds per sub-fingerprint: LibGnmcFpx's hop of 256 samples at 8 kHz. */
	private static final int FRAME_MILLIS = 32;

	private static final List<int[]> REFERENCES = new ArrayList<int[]>();

	private LibGnLocalLookup() { }

	static synchronized int setUp(String dbPath, String table, String column) {
		REFERENCES.clear();
		try {
			SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
			try {
				Cursor cursor = db.query(table, new String[] { column }, null, null, null, null, null);
				try {
					while (cursor.moveToNext()) {
						byte[] blob = cursor.getBlob(0);
						int[] words = new int[blob == null ? 0 : blob.length / 2];
						for (int i = 0; i < words.length; i++) words[i] = ((blob[2 * i] & 0xff) << 8) | (blob[2 * i + 1] & 0xff);
						REFERENCES.add(words);
					}
				} finally {
					cursor.close();
				}
			} finally {
				db.close();
			}
			return 0;
		} catch (RuntimeException e) {
			return -1;
		}
	}

	static synchronized int close() {
		REFERENCES.clear();
		return 0;
	}

	private static int[] words(String hex) {
		int[] words = new int[hex.length() / 4];
		for (int i = 0; i < words.length; i++) words[i] = Integer.parseInt(hex.substring(4 * i, 4 * i + 4), 16);
		return words;
	}

	/** {best offset, differing bits} of the query within the reference, or null if it does not fit. */
	private static int[] bestOffset(int[] query, int[] reference) {
		int[] best = null;
		for (int offset = 0; offset + query.length <= reference.length; offset++) {
			int errors = 0;
			for (int i = 0; i < query.length; i++) errors += Integer.bitCount(query[i] ^ reference[offset + i]);
			if (best == null || errors < best[1]) best = new int[] { offset, errors };
		}
		return best;
	}

	static synchronized GNLocalLookUp_MatchResultJNI match(String block1, String block2) {
		List<int[]> blocks = new ArrayList<int[]>();
		for (String block : new String[] { block1, block2 }) {
			if (block != null && block.length() >= 4) blocks.add(words(block.trim()));
		}
		List<int[]> found = new ArrayList<int[]>();
		List<Float> rates = new ArrayList<Float>();
		for (int row = 0; row < REFERENCES.size() && !blocks.isEmpty(); row++) {
			int position = -1;
			float worst = 0;
			for (int[] query : blocks) {
				int[] best = bestOffset(query, REFERENCES.get(row));
				float rate = best == null ? 1f : best[1] / (16f * query.length);
				worst = Math.max(worst, rate);
				if (position < 0 && best != null) position = best[0] * FRAME_MILLIS;
			}
			if (worst < MAX_BIT_ERROR_RATE) {
				found.add(new int[] { row, position });
				rates.add(worst);
			}
		}
		int[] index = new int[found.size()], location = new int[found.size()];
		float[] ber = new float[found.size()];
		for (int i = 0; i < index.length; i++) {
			index[i] = found.get(i)[0];
			location[i] = found.get(i)[1];
			ber[i] = rates.get(i);
		}
		return new GNLocalLookUp_MatchResultJNI(index, location, ber);
	}
}
