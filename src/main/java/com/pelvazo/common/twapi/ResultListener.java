package com.pelvazo.common.twapi;

/**
 * Listener to receive results from the responseparser class.
 * 
 * @param <T> The type of result expected from the response.
 */
public interface ResultListener<T> {
    /**
     * Callback for accepting the result of a parse.
     * 
     * @param result The parsed data.
     */
    public void onResult(T result);
}
