/*
 * Builds the FINGERPRINT query element for file fingerprints by cutting the body of the first
 * FP_BLOCK element out of the stored fingerprint XML and placing it in a DATA element.
 */
package com.ixdavan.mmid.MobileSDK;

class GNMIDFileFingerprintQueryElement extends GNFingerprintQueryElement
{
    GNMIDFileFingerprintQueryElement( String fingerprintData)
    {
        super(fingerprintData);
    }

    /**
     * Takes the text between the end of the first opening FP_BLOCK tag and the next closing tag,
     * trimmed: for <FP_BLOCK V="1"> ab </FP_BLOCK> it returns "ab". If there is no opening tag it
     * returns null.
     */
    private String extractCantametrixFingerprint( String cantaStartXML )
    {
        String cantaFP = null;
        
        String OPEN_FP_BLOCK_TAG = "<FP_BLOCK ";
        String CLOSE_FP_BLOCK_TAG = "</FP_BLOCK>";
        int startTagStartPos = cantaStartXML.indexOf( OPEN_FP_BLOCK_TAG );
        if( startTagStartPos > -1 ) {
            int startTagEndPos = cantaStartXML.indexOf( ">", startTagStartPos ) + 1;
            int startTagClosePos = cantaStartXML.indexOf( CLOSE_FP_BLOCK_TAG,
                    startTagEndPos );
            cantaFP = cantaStartXML.substring( startTagEndPos, startTagClosePos ).trim();
        }

        return cantaFP;
    }
    
    @Override
    String formatXML()
    {
        String cantaFP = extractCantametrixFingerprint( this.getFingerprintXML() );
        return  "\n<FINGERPRINT ALGORITHM=\"Cantametrix\" VERSION=\"1.1\">\n<DATA>" +
                cantaFP +
                "</DATA>\n</FINGERPRINT>\n";
    }
}
