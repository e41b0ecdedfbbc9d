/*
 * Pairs a completion code with optional data and never changes after creation. A result is a
 * failure when it is null or its code is not OK, and it is empty when it is null or has no data,
 * so a success can still be empty. codeOf and propagateFailure never turn a failure into OK.
 */
package com.pelvazo.lyricplayer.android.cache.storagecache;

final class CacheResult<T> {
  public final CompletionCode code;
  public final T data;

  private CacheResult(CompletionCode codeIn, T mData) {
    this.code = codeIn;
    this.data = mData;
  }

  /**
   * failure(OK) builds an OK result with null data, and isFailure treats that as success.
   */
  public static <T> CacheResult<T> failure(CompletionCode theCode) {
    return new CacheResult<T>(theCode, null);
  }

  public static <T> CacheResult<T> propagateFailure(CacheResult<?> toPropagate) {
    return new CacheResult<T>(codeOf(toPropagate), null);
  }

  public static <T> CacheResult<T> failureOrGeneric(CompletionCode theCode) {
    return new CacheResult<T>(
        CompletionCode.ensureFailure(theCode), null);
  }

  public static <T> CacheResult<T> success(T theData) {
    return new CacheResult<T>(CompletionCode.OK, theData);
  }

  public static boolean isFailure(CacheResult<?> container) {
    return (container == null || container.code != CompletionCode.OK);
  }

  public static boolean isEmpty(CacheResult<?> container) {
    return (container == null || container.data == null);
  }

  public static CompletionCode codeOf(CacheResult<?> container) {
    return (container == null || container.code == CompletionCode.OK)
        ? CompletionCode.GENERIC_FAILURE : container.code;
  }

  @Override
  public final String toString() {
    return "{code:" + code + (data!=null?", data:[" + data + "]" : "") + "}";
  }

}
