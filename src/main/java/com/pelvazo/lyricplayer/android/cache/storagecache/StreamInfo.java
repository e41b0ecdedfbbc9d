/*
 * Describes one cached stream and can be changed after creation: its uri, the file name it is
 * stored under, and its size.
 */
package com.pelvazo.lyricplayer.android.cache.storagecache;

public final class StreamInfo {
  public String uri;
  public String file;
  public long size;

  public StreamInfo() {}

  /**
   * A null source leaves all fields unset.
   */
  public StreamInfo(StreamInfo copyFrom) {
    if ( copyFrom != null ) {
      this.uri = copyFrom.uri;
      this.file = copyFrom.file;
      this.size = copyFrom.size;
    }
  }

  @Override
  public final String toString() {
    return "{uri:[" + uri + "]"
        + ", file:[" + file + "]"
        + ", size:" + size
        + "}";
  }

}
