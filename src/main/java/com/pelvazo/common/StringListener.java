/*
 * Single-callback listener that receives one text message per call.
 */
package com.pelvazo.common;

public interface StringListener
{
    public void onMessage(final String message);
}
