/*
 * Lists the operation kinds: HEAD and GET count as reads, the three DELETE kinds count as deletes,
 * and PUT counts as neither.
 */
package com.pelvazo.lyricplayer.android.cache.storagecache;

enum ItemOperationType {
	HEAD,
	GET,
	DELETE,
	DELETE_CONDITIONAL,
	DELETE_STREAM,
	PUT;

	public static boolean isRead(ItemOperationType type) {
		return type == HEAD || type == GET;
	}

	public static boolean isDelete(ItemOperationType type) {
		return type == DELETE || type == DELETE_CONDITIONAL || type == DELETE_STREAM;
	}
}
