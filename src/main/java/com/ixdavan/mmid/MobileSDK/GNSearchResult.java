package com.ixdavan.mmid.MobileSDK;

/// <summary>
/// The result object of a search, holding the matching GNSearchResponse objects.
/// </summary>
public class GNSearchResult extends GNFingerprintResult
{
    // region Fields
        private GNSearchResponse[] responses;
    //endregion

    // region Construction
        GNSearchResult(GNConfig config)
        {
            super(config);
            // Null means no responses have been set yet. getResponses then gives an empty array
            // and getBestResponse gives null.
            responses = null;
        }

        GNSearchResult(GNResult source)
        {
            // No responses are taken from source, so responses stays null until setResponses is
            // called.
            super(source);
        }
    //endregion

    // region Properties
        // getResponses returns an empty array when there are no responses
        void setResponses(GNSearchResponse[] list) {
            responses = list;
        }

        public GNSearchResponse[] getResponses() {
            // A new empty array is returned each time, so callers can loop over the result without
            // a null check.
            if (responses == null){
                return new GNSearchResponse[0];
            } else {
                return responses;
            }
        }

        /// <summary>
        /// The best match, element 0 of the responses.
        /// <returns>A GNSearchResponse when a match is found, or null when no match is found.</returns>
        /// </summary>
        public GNSearchResponse getBestResponse() {
            // Both null and an empty array mean no match.
            if(responses == null || responses.length == 0)
                return null;
            else {
                    // Whoever calls setResponses decides the order. Element 0 is taken as the best
                    // match.
                    return  responses[0];
            }
        }
    //endregion
}
