/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ixdavan.mmid.MobileSDK;

class GNAudioSourceMic$1 {
}
