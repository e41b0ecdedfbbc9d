/*
 * Pairs a CompletionCode with optional data for storage cache calls. The static helpers treat a
 * null result as failed and as having no data, and failure builders never produce OK.
 */
package com.pelvazo.lyricplayer.android.cache.storagecache;

class CallResult<T> {
    public final CompletionCode mCompletionCode;
    public final T mData;
    
    public CallResult(CompletionCode completionCode, T data) {
        mCompletionCode = completionCode;
        mData = data;
    }
    
    public static <T> CallResult<T> forCode(CompletionCode completionCode) {
        return new CallResult<T>(completionCode, null);
    }

    /**
     * Copies the other result's failure code; an OK or null result becomes GENERIC_FAILURE.
     */
    public static <T> CallResult<T> forFailure(CallResult<?> result) {
        return new CallResult<T>(getFailure(result), null);
    }

    public static <T> CallResult<T> forFailure(CompletionCode completionCode) {
        return new CallResult<T>(CompletionCode.ensureFailure(completionCode), null);
    }

    public static <T> CallResult<T> forData(T data) {
        return new CallResult<T>(CompletionCode.OK, data);
    }
    
    public static boolean isFailed(CallResult<?> value) {
        // A null result counts as failed, and so does any code other than OK.
        return value == null || value.mCompletionCode != CompletionCode.OK;
    }
    
    public static boolean isNoData(CallResult<?> value) {
        // An OK result with null data, for example an item not found, counts as no data.
        return value == null || value.mData == null;
    }
    
    public static CompletionCode getFailure(CallResult<?> value) {
        return value != null && value.mCompletionCode != CompletionCode.OK ? 
                value.mCompletionCode : CompletionCode.GENERIC_FAILURE; 
    }
    
    @Override
    public String toString() {
        return new StringBuilder()
        .append("{code:").append(mCompletionCode)
        .append(mData != null ? ", data:[" + mData + "]" : "")
        .append("}")
        .toString();
    }
}
