/*
 * Callback that is handed the SongInfo of a result that has been deleted.
 */
package com.pelvazo.common.partner.songid;

import com.pelvazo.common.model.SongInfo;

public interface OnResultDeletedListener {
    void onResultDeleted(SongInfo song);
}
