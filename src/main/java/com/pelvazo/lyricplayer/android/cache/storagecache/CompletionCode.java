/*
 * Lists outcome codes for storage cache calls; OK is the only success value.
 */
package com.pelvazo.lyricplayer.android.cache.storagecache;

enum CompletionCode {
    OK,
    GENERIC_FAILURE,
    INVALID_ARGUMENT,
    DB_COULD_NOT_OPEN,
    DB_INVALID_ID,
    DB_READ_FAILED,
    DB_WRITE_FAILED,
    STORAGE_DISABLED,
    STORAGE_NOT_AVAILABLE,
    ITEM_NOT_FOUND,
    THREAD_INTERRUPTED,
    THREAD_MAIN;
    
    public static CompletionCode ensureFailure(CompletionCode value) {
        // Maps null or OK to GENERIC_FAILURE, so a failure result never reports success.
        return value == null || value == OK ? GENERIC_FAILURE : value; 
    }
}
