package com.ixdavan.mmid.MobileSDK;

/**
 * Implemented by callers to receive a finished search result.
 */
public interface GNSearchResultReady
{
    /// <summary>
    /// Handle a result event.
    /// </summary>
    /// <param name="result">A GNSearchResult object that holds lists of GNSearchResponse match objects.</param>
    void GNResultReady(GNSearchResult result);
}
