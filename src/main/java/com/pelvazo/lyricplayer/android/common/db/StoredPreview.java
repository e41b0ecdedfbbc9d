/*
 * Pairs the preview fields inherited from PreviewInfo with the table row id, built either from an
 * existing PreviewInfo or from the id alone for field-by-field filling.
 */
package com.pelvazo.lyricplayer.android.common.db;

/**
 * Special preview info that actually comes from database and is saved there.
 *
 */
public final class StoredPreview extends PreviewInfo {

	/** The row id within the database table. */
	public final long rowId;
	
	public StoredPreview(final long rowId) {
		this.rowId = rowId;
	}

	public StoredPreview(final long rowId,
			final PreviewInfo info) {
		super(info);
		this.rowId = rowId;
	}
}
